/*
 * Runnable that stamps the start uptime, picks a carrier login path from the operator string and
 * hands the attempt to a static LoginManager method. Any exception raises the shared
 * SdkConfig.failed flag and reports failure code 1014 through loginFail. The caller's startUptime
 * and requestTime pass through unchanged to whichever path runs, alongside the startTime taken
 * here.
 */
package app.helper;

import android.os.SystemClock;

import app.auth.ExceptionFormatter;
import app.config.SdkConfig;
import app.support.LogUtil;

/**
 * Runs one login attempt and routes it to the carrier-specific flow named by operator.
 */
public class LoginAuthTask implements Runnable {
    /**
     * Forwarded unchanged to the chosen login path and logged when run starts.
     */
    public final boolean quitHelperAfter;
    public final String operator;
    public final LoginManager loginManager;
    public final long startUptime;
    public final long requestTime;

    public LoginAuthTask(LoginManager loginManager, boolean quitHelperAfter, String operator, long startUptime, long requestTime) {
        this.loginManager = loginManager;
        this.quitHelperAfter = quitHelperAfter;
        this.operator = operator;
        this.startUptime = startUptime;
        this.requestTime = requestTime;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Both SdkConfig.uptimeStart and startTime take the uptime at the moment the task runs,
        // not when it was built; startUptime is supplied separately by the caller.
        SdkConfig.uptimeStart = SystemClock.uptimeMillis();
        long startTime = SystemClock.uptimeMillis();
        try {
            LogUtil.logDebug("ProcessShanYanLogger", "startOpenLoginAuth isFinish", this.quitHelperAfter);
            String operatorType = this.operator;
            // 0 = CUCC, 1 = CTCC, anything else falls through to the default carrier
            char operatorIndex = '\uffff';
            // The hash only narrows the candidates and equals decides, so a colliding string still
            // takes the default branch. A null operator throws here and is reported as 1014.
            int hashCode = operatorType.hashCode();
            if (hashCode != 2078865) {
                if (hashCode == 2079826 && operatorType.equals("CUCC")) {
                    operatorIndex = 0;
                }
            } else if (operatorType.equals("CTCC")) {
                operatorIndex = 1;
            }
            if (operatorIndex == 0) {
                LoginManager.loginCucc(this.loginManager, this.operator, this.quitHelperAfter, startTime, this.startUptime, this.requestTime);
            } else if (operatorIndex != 1) {
                LoginManager.loginCmcc(this.loginManager, this.operator, this.quitHelperAfter, startTime, this.startUptime, this.requestTime);
            } else {
                LoginManager.loginCtcc(this.loginManager, this.operator, this.quitHelperAfter, startTime, this.startUptime, this.requestTime);
            }
        } catch (Exception e) {
            // The failed flag is raised before loginFail, so anything reading it during that call
            // already sees the failure.
            SdkConfig.failed.getAndSet(true);
            e.printStackTrace();
            LogUtil.logWarn("ExceptionShanYanTask", "startOpenLoginAuth Exception_e=", e);
            String simpleName = e.getClass().getSimpleName();
            StringBuilder builder = new StringBuilder("startOpenLoginAuth--Exception_e=");
            // The code 1014 goes in twice, as an int and as a string, together with the formatted
            // exception text, a type argument of 3, the exception class name and the same three
            // timestamps used on success.
            this.loginManager.loginFail(1014, this.operator, ExceptionFormatter.formatException(e, builder, 1014, simpleName), 3, "1014", e.getClass().getSimpleName(), startTime, this.startUptime, this.requestTime);
        }
    }
}
