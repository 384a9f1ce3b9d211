/*
 * Receives the asynchronous token result that LoginManager.loginCmcc requests from GenAuthnHelper.
 * A usable token goes to LoginManager.buildTokenResult; other results become loginFail reports
 * with code 1003, 1007 or 1014, except resultCode 200020, which is dropped without a report. The
 * constructor captures the request's name, quit flag and timing values, so the later report
 * measures from the original request. After most failures, the helper's auth activity is closed
 * when quitHelperAfter is set and authHelper is non-null.
 */
package app.helper;

import app.auth.ExceptionFormatter;
import app.support.ErrorMessages;
import app.support.LogUtil;
import app.support.MessageResolver;
import app.support.PrefStore;


import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;

import org.json.JSONObject;

public class LoginTokenListener implements GenTokenListener {
    public final String processName;
    public final boolean quitHelperAfter;
    public final long startTime;
    public final long startUptime;
    public final long requestTime;
    public final LoginManager manager;

    public LoginTokenListener(LoginManager loginManager, String processName, boolean quitHelperAfter, long startTime, long startUptime, long requestTime) {
        this.manager = loginManager;
        this.processName = processName;
        this.quitHelperAfter = quitHelperAfter;
        this.startTime = startTime;
        this.startUptime = startUptime;
        this.requestTime = requestTime;
    }

    @Override
    public void onGetTokenComplete(int code, JSONObject json) {
        try {
            // A null json skips to the generic 1003 failure near the end of the method.
            if (json != null) {
                if (json.has("resultCode")) {
                    // optInt yields 0 when the value is not a number, and 0 then lands in the
                    // general 1003 branch.
                    int resultCode = json.optInt("resultCode");
                    // 103000 counts as success only when a token key is present. A 103000 without
                    // one falls through the else-if chain to the general 1003 branch.
                    if (json.has("token") && resultCode == 103000) {
                        String token = json.optString("token");
                        if (MessageResolver.isNotEmpty(token)) {
                            // cmccSwitch defaults to 1. A value of 1 tags the token with operator
                            // "1" and any other value with "5", which becomes the second character
                            // of the final token string.
                            int cmccSwitch = PrefStore.getInt(this.manager.context, "cmccSwitch", 1);
                            if (1 == cmccSwitch) {
                                LoginManager.buildTokenResult(this.manager, this.processName, "1", token, this.quitHelperAfter, this.startTime, this.startUptime, this.requestTime);
                                return;
                            } else {
                                LoginManager.buildTokenResult(this.manager, this.processName, "5", token, this.quitHelperAfter, this.startTime, this.startUptime, this.requestTime);
                                return;
                            }
                        }
                        // An empty token is a 1003 failure, but this path returns without closing
                        // the auth activity, unlike the other failure paths.
                        this.manager.loginFail(1003, this.processName, MessageResolver.resolve(resultCode, ErrorMessages.getErrorInfo(json), "loginAuth()" + json.toString()), 4, "" + resultCode, ErrorMessages.getErrorInfo(json), this.startTime, this.startUptime, this.requestTime);
                        return;
                    } else if (resultCode == 102101 || resultCode == 102102 || resultCode == 102103 || resultCode == 200025 || resultCode == 102507) {
                        this.manager.loginFail(1007, this.processName, MessageResolver.resolve(resultCode, ErrorMessages.getErrorInfo(json), "loginAuth()" + json.toString()), 4, resultCode + "", ErrorMessages.getErrorInfo(json), this.startTime, this.startUptime, this.requestTime);
                        if (!this.quitHelperAfter) {
                            return;
                        }
                        GenAuthnHelper genAuthnHelper = this.manager.authHelper;
                        if (genAuthnHelper == null) {
                            return;
                        }
                        genAuthnHelper.quitAuthActivity();
                        return;
                    } else if (resultCode == 200020) {
                        return;
                    } else {
                        this.manager.loginFail(1003, this.processName, MessageResolver.resolve(resultCode, ErrorMessages.getErrorInfo(json), "loginAuth()" + json.toString()), 4, resultCode + "", ErrorMessages.getErrorInfo(json), this.startTime, this.startUptime, this.requestTime);
                        if (!this.quitHelperAfter) {
                            return;
                        }
                        GenAuthnHelper genAuthnHelper = this.manager.authHelper;
                        if (genAuthnHelper == null) {
                            return;
                        }
                        genAuthnHelper.quitAuthActivity();
                        return;
                    }
                }
                // Reached when json has no resultCode. The message is resolved under 1003 instead
                // of a carrier code.
                this.manager.loginFail(1003, this.processName, MessageResolver.resolve(1003, ErrorMessages.getErrorInfo(json), "loginAuth()" + json.toString()), 4, "1003", ErrorMessages.getErrorInfo(json), this.startTime, this.startUptime, this.requestTime);
                if (!this.quitHelperAfter) {
                    return;
                }
                GenAuthnHelper genAuthnHelper = this.manager.authHelper;
                if (genAuthnHelper == null) {
                    return;
                }
                genAuthnHelper.quitAuthActivity();
                return;
            }
            // When no json arrived at all, a fixed failure message is reported with code 1003.
            this.manager.loginFail(1003, this.processName, MessageResolver.resolve(1003, "SDK获取token失败", "SDK获取token失败"), 4, "1003", "SDK获取token失败", this.startTime, this.startUptime, this.requestTime);
            if (!this.quitHelperAfter) {
                return;
            }
            GenAuthnHelper genAuthnHelper = this.manager.authHelper;
            if (genAuthnHelper == null) {
                return;
            }
            genAuthnHelper.quitAuthActivity();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logWarn("ExceptionShanYanTask", new StringBuilder("mCMCCLoginMethod--Exception_e=").append(e.toString()).toString());
            this.manager.loginFail(1014, this.processName, ExceptionFormatter.formatException(e, new StringBuilder("mCMCCLoginMethod--Exception_e="), 1014, e.getClass().getSimpleName()), 4, "1014", e.getClass().getSimpleName(), this.startTime, this.startUptime, this.requestTime);
            GenAuthnHelper genAuthnHelper = this.manager.authHelper;
            if (genAuthnHelper != null && this.quitHelperAfter) {
                genAuthnHelper.quitAuthActivity();
            }
        }
    }
}
