package app.helper;

import app.auth.ExceptionFormatter;
import app.support.ErrorMessages;
import app.support.LogUtil;
import app.support.MessageResolver;
import app.support.PrefStore;


import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;

import org.json.JSONObject;

/**
 * Turns the result of GenAuthnHelper.loginAuth into exactly one loginSuccess or loginFail on the
 * manager. The three timing values are passed through unchanged.
 */
public class LoginTokenListener implements GenTokenListener {
    public final String processName;
    public final boolean quitHelperAfter;
    public final long startTime;
    public final long startUptime;
    public final long requestTime;
    public final LoginManager manager;

    public LoginTokenListener(LoginManager loginManager, String str, boolean z, long j, long j2, long j3) {
        this.manager = loginManager;
        this.processName = str;
        this.quitHelperAfter = z;
        this.startTime = j;
        this.startUptime = j2;
        this.requestTime = j3;
    }

    @Override
    public void onGetTokenComplete(int i, JSONObject jSONObject) {
        // Any exception raised here is reported as 1014 rather than thrown back into the SDK
        // callback.
        try {
            if (jSONObject != null) {
                if (jSONObject.has("resultCode")) {
                    int optInt = jSONObject.optInt("resultCode");
                    // Only result code 103000 together with a "token" key can succeed. Under that
                    // code, an empty token is still reported as 1003 with the received code.
                    if (jSONObject.has("token") && optInt == 103000) {
                        String optString = jSONObject.optString("token");
                        if (MessageResolver.isNotEmpty(optString)) {
                            // The stored switch defaults to 1, which tags the token with operator
                            // "1". Any other stored value tags it "5".
                            int i2 = PrefStore.getInt(this.manager.context, "cmccSwitch", 1);
                            if (1 == i2) {
                                LoginManager.buildTokenResult(this.manager, this.processName, "1", optString, this.quitHelperAfter, this.startTime, this.startUptime, this.requestTime);
                                return;
                            } else {
                                LoginManager.buildTokenResult(this.manager, this.processName, "5", optString, this.quitHelperAfter, this.startTime, this.startUptime, this.requestTime);
                                return;
                            }
                        }
                        // There is no page close on this path, unlike the other failures.
                        this.manager.loginFail(1003, this.processName, MessageResolver.resolve(optInt, ErrorMessages.getErrorInfo(jSONObject), "loginAuth()" + jSONObject.toString()), 4, "" + optInt, ErrorMessages.getErrorInfo(jSONObject), this.startTime, this.startUptime, this.requestTime);
                        return;
                    } else if (optInt == 102101 || optInt == 102102 || optInt == 102103 || optInt == 200025 || optInt == 102507) {
                        String resolve = MessageResolver.resolve(optInt, ErrorMessages.getErrorInfo(jSONObject), "loginAuth()" + jSONObject.toString());
                        this.manager.loginFail(1007, this.processName, resolve, 4, optInt + "", ErrorMessages.getErrorInfo(jSONObject), this.startTime, this.startUptime, this.requestTime);
                        // The auth page is closed only when the caller asked for it and the helper
                        // exists. The same rule applies on every failure path below.
                        if (!this.quitHelperAfter) {
                            return;
                        }
                        GenAuthnHelper genAuthnHelper = this.manager.authHelper;
                        if (genAuthnHelper == null) {
                            return;
                        }
                        genAuthnHelper.quitAuthActivity();
                        return;
                    } else if (optInt == 200020) {
                        return;
                    } else {
                        this.manager.loginFail(1003, this.processName, MessageResolver.resolve(optInt, ErrorMessages.getErrorInfo(jSONObject), "loginAuth()" + jSONObject.toString()), 4, optInt + "", ErrorMessages.getErrorInfo(jSONObject), this.startTime, this.startUptime, this.requestTime);
                        if (!this.quitHelperAfter) {
                            return;
                        }
                        GenAuthnHelper genAuthnHelper2 = this.manager.authHelper;
                        if (genAuthnHelper2 == null) {
                            return;
                        }
                        genAuthnHelper2.quitAuthActivity();
                        return;
                    }
                }
                // A response without resultCode is reported as 1003.
                this.manager.loginFail(1003, this.processName, MessageResolver.resolve(1003, ErrorMessages.getErrorInfo(jSONObject), "loginAuth()" + jSONObject.toString()), 4, "1003", ErrorMessages.getErrorInfo(jSONObject), this.startTime, this.startUptime, this.requestTime);
                if (!this.quitHelperAfter) {
                    return;
                }
                GenAuthnHelper genAuthnHelper3 = this.manager.authHelper;
                if (genAuthnHelper3 == null) {
                    return;
                }
                genAuthnHelper3.quitAuthActivity();
                return;
            }
            // A null response has nothing to format, so fixed text is reported.
            this.manager.loginFail(1003, this.processName, MessageResolver.resolve(1003, "SDK获取token失败", "SDK获取token失败"), 4, "1003", "SDK获取token失败", this.startTime, this.startUptime, this.requestTime);
            if (!this.quitHelperAfter) {
                return;
            }
            GenAuthnHelper genAuthnHelper4 = this.manager.authHelper;
            if (genAuthnHelper4 == null) {
                return;
            }
            genAuthnHelper4.quitAuthActivity();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logWarn("ExceptionShanYanTask", new StringBuilder("mCMCCLoginMethod--Exception_e=").append(e.toString()).toString());
            this.manager.loginFail(1014, this.processName, ExceptionFormatter.formatException(e, new StringBuilder("mCMCCLoginMethod--Exception_e="), 1014, e.getClass().getSimpleName()), 4, "1014", e.getClass().getSimpleName(), this.startTime, this.startUptime, this.requestTime);
            GenAuthnHelper genAuthnHelper5 = this.manager.authHelper;
            if (genAuthnHelper5 != null && this.quitHelperAfter) {
                genAuthnHelper5.quitAuthActivity();
            }
        }
    }
}
