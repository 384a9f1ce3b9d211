package app.helper;

import android.os.SystemClock;

import app.auth.ExceptionFormatter;
import app.config.SdkConfig;
import app.support.LogUtil;

/**
 * Runs one login attempt and routes it to the carrier-specific flow named by op.
 */
public class LoginAuthTask implements Runnable {
    public final boolean firstRun;
    public final String op;
    public final LoginManager thiz;
    public final long timeScale;
    public final long uptimeStart;

    public LoginAuthTask(LoginManager loginManager, boolean firstRun, String op, long timeScale, long uptimeStart) {
        this.thiz = loginManager;
        this.firstRun = firstRun;
        this.op = op;
        this.timeScale = timeScale;
        this.uptimeStart = uptimeStart;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Shared start mark for this attempt. The local copy below is passed on as this run's own
        // start time.
        SdkConfig.uptimeStart = SystemClock.uptimeMillis();
        long uptimeMillis2 = SystemClock.uptimeMillis();
        try {
            LogUtil.logDebug("ProcessShanYanLogger", "startOpenLoginAuth isFinish", Boolean.valueOf(this.firstRun));
            String operatorType = this.op;
            // 0 = CUCC, 1 = CTCC, anything else falls through to the default carrier
            char operatorIndex = '\uffff';
            // The hash only narrows the candidates and equals decides, so a colliding string still
            // takes the default branch. A null op throws here and is reported as 1014.
            int hashCode = operatorType.hashCode();
            if (hashCode != 2078865) {
                if (hashCode == 2079826 && operatorType.equals("CUCC")) {
                    operatorIndex = 0;
                }
            } else if (operatorType.equals("CTCC")) {
                operatorIndex = 1;
            }
            if (operatorIndex == 0) {
                LoginManager.loginCucc(this.thiz, this.op, this.firstRun, uptimeMillis2, this.timeScale, this.uptimeStart);
            } else if (operatorIndex != 1) {
                LoginManager.loginCmcc(this.thiz, this.op, this.firstRun, uptimeMillis2, this.timeScale, this.uptimeStart);
            } else {
                LoginManager.loginCtcc(this.thiz, this.op, this.firstRun, uptimeMillis2, this.timeScale, this.uptimeStart);
            }
        } catch (Exception e) {
            // Any exception from the carrier flows ends here. The shared failure flag is set, and
            // the failure is reported with code 1014 and the same timings.
            SdkConfig.failed.getAndSet(true);
            e.printStackTrace();
            Object[] logArgs = new Object[2];
            logArgs[0] = "startOpenLoginAuth Exception_e=";
            logArgs[1] = e;
            LogUtil.logWarn("ExceptionShanYanTask", logArgs);
            LoginManager loginManager = this.thiz;
            String operator = this.op;
            String simpleName = e.getClass().getSimpleName();
            StringBuilder builder = new StringBuilder("startOpenLoginAuth--Exception_e=");
            String formatException = ExceptionFormatter.formatException(e, builder, 1014, simpleName);
            loginManager.loginFail(1014, operator, formatException, 3, "1014", e.getClass().getSimpleName(), uptimeMillis2, this.timeScale, this.uptimeStart);
        }
    }
}
