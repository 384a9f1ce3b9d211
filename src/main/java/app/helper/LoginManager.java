/*
 * Runs the one-key login flow. openLoginAuth lets a new attempt through only when the throttle
 * interval has elapsed and an idle flag is set, then starts stage 3 through AuthSession. loginCucc
 * and loginCtcc reuse credentials cached in PrefStore, while loginCmcc asks GenAuthnHelper for a
 * token that comes back through LoginTokenListener. buildTokenResult wraps a carrier token into an
 * encrypted, URL-safe Base64 token string and passes it to loginSuccess. loginSuccess and
 * loginFail are the shared exits: both clear SdkConfig.loading and choose how to report from
 * SdkConfig.authPageShown, which openLoginAuth clears. The fields context, aesKey, authHelper and
 * callback are read here but never assigned.
 */
package app.helper;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import app.auth.AuthSession;
import app.auth.ExceptionFormatter;
import app.auth.IntConcat;
import app.auth.LoginCallback;
import app.auth.LongConcat;
import app.config.SdkConfig;
import app.support.AuthPageThrottle;
import app.support.DataUtils;
import app.support.ErrorMessages;
import app.support.LogUtil;
import app.support.MessageResolver;
import app.support.PrefStore;


import com.cmic.gen.sdk.auth.GenAuthnHelper;

import org.json.JSONObject;

public class LoginManager {
    /**
     * Key material for buildTokenResult's encryption. LoginStatusTask keeps its own aesKey, which
     * must be set separately.
     */
    public String aesKey;
    public Context context;
    /**
     * loginCmcc uses this without a null check, so it must be set before that path runs.
     * buildTokenResult checks it before calling quitAuthActivity.
     */
    public GenAuthnHelper authHelper;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    public static volatile LoginManager instance = null;
    /**
     * loginFail and loginSuccess cast this to LoginCallback, so any object stored here must be a
     * LoginCallback. While it is null, both methods return without reporting or clearing
     * SdkConfig.loading.
     */
    public ResultListener2 callback;

    /**
     * Empty marker type that only gives callback a declared type.
     */
    public interface ResultListener2 {}

    public static LoginManager getInstance(){
        if(instance == null){
            synchronized (LoginManager.class){
                if(instance == null){
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the fakeMobile and accessCode cached in PrefStore. Only when both are non-empty does
     * it clear the session cache and go straight to ErrorMessages.startAuth, passing an empty
     * gwAuth. Otherwise it starts stage 3 again for its operator tag with the same timing values.
     */
    public static void loginCucc(LoginManager loginManager, String processName, boolean quitHelperAfter, long startTime, long startUptime, long requestTime) {
        String fakeMobile = PrefStore.getString(loginManager.context, "cucc_fakeMobile", "");
        String accessCode = PrefStore.getString(loginManager.context, "cucc_accessCode", "");
        if (MessageResolver.isNotEmpty(fakeMobile) && MessageResolver.isNotEmpty(accessCode)) {
            AuthSession.getInstance().clearCache();
            ErrorMessages.startAuth(loginManager.context, "CUCC", accessCode, fakeMobile, "", quitHelperAfter, startTime, startUptime, requestTime);
            return;
        }
        AuthSession.getInstance().startStage(3, "CUCC", startUptime, requestTime);
    }

    /**
     * Works like loginCucc but needs three cached values, including gwAuth, which is passed
     * through to startAuth. If any of the three is empty, it falls back to startStage.
     */
    public static void loginCtcc(LoginManager loginManager, String processName, boolean quitHelperAfter, long startTime, long startUptime, long requestTime) {
        String fakeMobile = PrefStore.getString(loginManager.context, "ctcc_number", "");
        String accessCode = PrefStore.getString(loginManager.context, "ctcc_accessCode", "");
        String gwAuth = PrefStore.getString(loginManager.context, "ctcc_gwAuth", "");
        if (MessageResolver.isNotEmpty(fakeMobile) && MessageResolver.isNotEmpty(accessCode) && MessageResolver.isNotEmpty(gwAuth)) {
            AuthSession.getInstance().clearCache();
            ErrorMessages.startAuth(loginManager.context, "CTCC", accessCode, fakeMobile, gwAuth, quitHelperAfter, startTime, startUptime, requestTime);
            return;
        }
        AuthSession.getInstance().startStage(3, "CTCC", startUptime, requestTime);
    }

    /**
     * The token request is asynchronous and this method returns once it is sent. The result
     * reaches LoginTokenListener, which carries the same processName, quitHelperAfter and timing
     * values into buildTokenResult or loginFail.
     */
    public static void loginCmcc(LoginManager loginManager, String processName, boolean quitHelperAfter, long startTime ,long startUptime, long requestTime) {
        AuthSession.getInstance().clearCache();
        // The timeout is stored in seconds with a default of 4. setOverTime takes milliseconds, so
        // 4 becomes 4000.
        int timeoutSeconds = PrefStore.getInt(loginManager.context, "openLoginAuthTimeOut", 4);
        loginManager.authHelper.setOverTime(timeoutSeconds * 1000);
        // A missing app id or key falls back to an empty string and is still passed to loginAuth.
        String cmccAppid = PrefStore.getString(loginManager.context, "cmccAppid", new String());
        String cmccAppkey = PrefStore.getString(loginManager.context, "cmccAppkey", new String());
        loginManager.authHelper.loginAuth(cmccAppid, cmccAppkey, new LoginTokenListener(loginManager, processName, quitHelperAfter, startTime, startUptime, requestTime));
    }

    /**
     * 构建token
     */
    public static void buildTokenResult(LoginManager loginManager, String processName, String operator, String accessToken, boolean quitHelperAfter, long startTime, long startUptime, long requestTime) {
        // Builds a JSON payload from the app id, the token, the stored DID and uuid, and fixed
        // version and type fields. The payload is encrypted with arguments derived from aesKey,
        // encoded, and prefixed to form the token passed to loginSuccess with code 1000. Any JSON,
        // encoding or encryption exception becomes a 1014 failure instead.
        try {
            String appId = PrefStore.getString(loginManager.context, "appId", "");
            String accountFlag = PrefStore.getString(loginManager.context, "accountFlag", "");
            JSONObject payload = new JSONObject();
            payload.put("ap", appId);
            payload.put("tk", accessToken);
            payload.put("dd", PrefStore.getString(loginManager.context, "DID", ""));
            payload.put("ud", PrefStore.getString(loginManager.context, "uuid", ""));
            payload.put("vs", "2.3.5.3");
            payload.put("tp", "0");
            // The hex digest is split at index 16: characters 0 to 15 form the first encryption
            // argument and the remaining characters the second.
            String md5Hex = DataUtils.md5Hex(loginManager.aesKey);
            byte[] encrypted = DataUtils.encryptAes(payload.toString().getBytes("utf-8"), md5Hex.substring(0, 16), md5Hex.substring(16));
            // The result has no line breaks, '+', '/' or '='.
            String token = Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            JSONObject result = new JSONObject();
            // When accountFlag is "1", the app id is embedded: operator "1" with appId "abc" gives
            // "A1abc-" followed by the encoded token. Any other flag gives "A1-" plus the token.
            result.put("token", (MessageResolver.isNotEmpty(accountFlag) && "1".equals(accountFlag)) ? "A" + operator + appId + "-" + token : "A" + operator + "-" + token);
            PrefStore.putLong(loginManager.context, "timeend", 0L);
            // accessToken here is the raw carrier token, not the wrapped value held in result.
            loginManager.loginSuccess(1000, processName, result.toString(), accessToken, startTime, startUptime, requestTime);
            // The helper's auth activity is closed only after the success has been reported, and
            // only when the caller asked for it.
            if (quitHelperAfter && loginManager.authHelper != null) {
                loginManager.authHelper.quitAuthActivity();
            }
        } catch (Exception e) {
            LogUtil.logWarn("ExceptionShanYanTask", "getMobileNum Exception_e=", e);
            // Reported with state 3 and the exception's simple class name as its description. The
            // original timing values are passed through, so durations are still measured from the
            // first request.
            loginManager.loginFail(1014, processName , ExceptionFormatter.formatException(e, new StringBuilder("getMobileNum--Exception_e="), 1014, e.getClass().getSimpleName()), 3, "1014", e.getClass().getSimpleName(), startTime, startUptime, requestTime);
            GenAuthnHelper genAuthnHelper = loginManager.authHelper;
            if (genAuthnHelper != null && quitHelperAfter) {
                genAuthnHelper.quitAuthActivity();
            }
        }
    }

    /**
     * 拉起授权页
     */
    public void openLoginAuth() {
        // Without a context nothing else can run. The 1014 not-initialized result therefore goes
        // straight to AuthSession with zero durations, bypassing loginFail and callback.
        if(this.context == null){
            AuthSession.getInstance().reportOpenLoginResult(1014, "Unknown_Operator",3,"1", "0", MessageResolver.resolve(1014, "未初始化", "未初始化"), System.currentTimeMillis() + "", 0L, 0L, "1014", "未初始化", true, true);
            return;
        }
        // startUptime measures durations on the monotonic clock. requestTime is the wall-clock
        // stamp sent with reports.
        long startUptime = SystemClock.uptimeMillis();
        long requestTime = System.currentTimeMillis();

        try {
            LogUtil.logDebug("ProcessShanYanLogger", "openLoginAuthMethod start ");
            // A start is refused with 1031 if the throttle interval has not elapsed or openLoginIdle
            // is false. openLoginIdle is set back to true in loginFail's branch for a page not shown.
            if (!AuthPageThrottle.isIntervalElapsed(this.context) || !SdkConfig.openLoginIdle.get()) {
                // The failure's startTime is taken at this moment, so its first reported duration
                // is about 0 while the second still runs from startUptime.
                loginFail(1031,
                        OperatorInfo.getInstance().getOperator(this.context),
                        MessageResolver.resolve(1031, "拉起授权页请求频繁", "拉起授权页请求频繁"),
                        3, "1031", "拉起授权页请求频繁",
                        SystemClock.uptimeMillis(), startUptime, requestTime);
            } else {
                // These shared stamps are written only when an attempt is accepted. A refused
                // attempt leaves the previous values in place.
                SdkConfig.openLoginUptime = SystemClock.uptimeMillis();
                SdkConfig.openLoginTime = System.currentTimeMillis();
                // The stage starts with a null operator, unlike the retries in loginCucc and
                // loginCtcc, which pass their own tag.
                AuthSession.getInstance().startStage(3, null, startUptime, requestTime);
                // Clearing authPageShown makes later loginFail and loginSuccess calls take their
                // branches for a page not shown.
                SdkConfig.authPageShown = false;
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.logWarn("ExceptionShanYanTask", "openLoginAuthMethod Exception_e=", e);
            // Any exception while checking or starting is reported as 1014, so the attempt still
            // ends in loginFail.
            loginFail(1014,
                    OperatorInfo.getInstance().getOperator(this.context),
                    ExceptionFormatter.formatException(e, new StringBuilder("openLoginAuthMethod--Exception_e="), 1014, e.getClass().getSimpleName()),
                    3, "1014", e.getClass().getSimpleName(),
                    SystemClock.uptimeMillis(), startUptime, requestTime);
        }
    }

        /**
         * 登录失败
         */
    public void loginFail(int publicCode, String processName, String content,int authLoginState, String authCode, String desc, long startTime,long startUptime, long requestTime) {
        // Picks one of three reporting paths: 1031 throttling, a failure after the auth page is
        // shown, or a failure before it. The first and third report synchronously through
        // AuthSession. The second posts the result and queues a ReportTask on ReportExecutor's
        // executor.
        if (this.callback != null) {
            LoginCallback loginCallback = (LoginCallback) this.callback;
            // Cleared before branching, so every reported failure ends the loading state whichever
            // path is taken.
            SdkConfig.loading.set(false);
            int state;
            // 1031 leaves openLoginIdle untouched, so a throttled attempt does not re-enable starts.
            if (publicCode == 1031) {
                state = 3;
                loginCallback.authSession.reportOpenLoginResult(publicCode, processName, state, IntConcat.concat(3, ""), "0", content, LongConcat.concat(requestTime, ""), SystemClock.uptimeMillis() - startTime, SystemClock.uptimeMillis() - startUptime, authCode, desc, false, false);
            } else if (SdkConfig.authPageShown) {
                // Once the page is shown, time is measured from the login click rather than from
                // this request.
                long elapsed = SystemClock.uptimeMillis() - SdkConfig.loginClickUptime;
                int subType;
                // A 1011 reports zero elapsed time and subtype 0. A 1023 reports subtype 2, and
                // any other code reports subtype 4.
                if (publicCode == 1011) {
                    elapsed = 0;
                    subType = 0;
                } else {
                    subType = publicCode == 1023 ? 2 : 4;
                }
                state = 4;
                AuthSession.postLoginResult(loginCallback.authSession, publicCode, content);
                ReportExecutor reportExecutor = ReportExecutor.getInstance();
                // The second duration runs from when the auth page was shown. The report is
                // stamped with authPageShownTime instead of requestTime.
                reportExecutor.executor.execute(reportExecutor.new ReportTask(processName, false, state, IntConcat.concat(subType, ""), SdkConfig.authPageShownTime + "", elapsed, SystemClock.uptimeMillis() - SdkConfig.authPageShownUptime, "0", publicCode, content, authCode, desc, false));
            } else {
                SdkConfig.openLoginIdle.set(true);
                state = 3;
                // Subtype is 2 for 1023 and 3 for any other code. For example, a 1014 before the
                // page is shown reports subtype 3 with success flag "0".
                loginCallback.authSession.reportOpenLoginResult(publicCode, processName, state, IntConcat.concat(publicCode == 1023 ? 2 : 3, ""), "0", content, LongConcat.concat(requestTime, ""), SystemClock.uptimeMillis() - startTime, SystemClock.uptimeMillis() - startUptime, authCode, desc, false, false);
            }
            LogUtil.logDebug("ProcessShanYanLogger", "LoginFailEnd code", publicCode, "processName", state, "result", content);
        }
    }

        /**
         * 登录成功
         */
    public void loginSuccess(int code, String processName, String content,String accessToken, long startTime, long startUptime, long requestTime) {
       // Nothing happens while callback is null, so preResult and SdkConfig.loading keep their
       // values.
       if(this.callback != null){
           LoginCallback loginCallback = (LoginCallback) this.callback;
           SdkConfig.loading.set(false);
           // Each reported success sets the preResult preference to true in the session's context.
           PrefStore.putBoolean(loginCallback.authSession.context, "preResult", true);
           int state;
           // Unlike loginFail, this method never changes openLoginIdle on any branch.
           if (SdkConfig.authPageShown) {
               long elapsed = SystemClock.uptimeMillis() - SdkConfig.loginClickUptime;
               String subType = "4";
               String desc = "一键登录成功";
               // A 1022 is reported with content as its description and subtype 2, and is not
               // posted through postLoginResult. Other codes, such as buildTokenResult's 1000, are
               // posted and reported with subtype 4 and a fixed success description.
               if (code == 1022) {
                   desc = content;
                   subType = "2";
               } else {
                   AuthSession.postLoginResult(loginCallback.authSession, code, content);
               }
               state = 4;
               ReportExecutor reportExecutor = ReportExecutor.getInstance();
               // Uses success flag "1" and the code itself as the auth code. Durations run from
               // the login click and from when the page was shown.
               reportExecutor.executor.execute(reportExecutor.new ReportTask(processName, false, state, subType, SdkConfig.authPageShownTime + "", elapsed, SystemClock.uptimeMillis() - SdkConfig.authPageShownUptime, "1", code, desc, IntConcat.concat(code, ""), desc, false));
           } else {
               state = 3;
               // Before the page is shown, only 1022 goes through the executor. Other codes are reported as
               // a successful page launch.
               if (code == 1022) {
                   ReportExecutor reportExecutor = ReportExecutor.getInstance();
                   reportExecutor.executor.execute(reportExecutor.new ReportTask(processName, false, state, "2", LongConcat.concat(requestTime, ""), SystemClock.uptimeMillis() - startTime, SystemClock.uptimeMillis() - startUptime, "1", code, content, IntConcat.concat(code, ""), content, false));
               } else {
                   // Reported as state 3 with subtype 3, success flag "1" and a fixed
                   // page-launched description, with durations taken from startTime and
                   // startUptime.
                   loginCallback.authSession.reportOpenLoginResult(code, processName, 3, "3", "1", content, LongConcat.concat(requestTime, ""), SystemClock.uptimeMillis() - startTime, SystemClock.uptimeMillis() - startUptime, IntConcat.concat(code, ""), "拉起授权页成功", false, false);
               }
           }
           LogUtil.logDebug("ProcessShanYanLogger", "LoginSuccessEnd code", code, "processName", state, "result", content);
       }

    }

}
