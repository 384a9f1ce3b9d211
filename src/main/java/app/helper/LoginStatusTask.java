/*
 * Builds the final login token from an access token whose first character is an operator code and
 * whose remainder is the carrier access code, then reports the outcome through the LoginManager
 * singleton. The payload and token format match LoginManager.buildTokenResult, with the gateway
 * auth value added and an extra nlt field for operator "2". This class's own context and aesKey
 * must be set, separately from LoginManager's.
 */
package app.helper;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import app.auth.ExceptionFormatter;
import app.support.DataUtils;
import app.support.LogUtil;
import app.support.MessageResolver;
import app.support.PrefStore;


import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;
import com.sdk.base.api.ToolUtils;

import org.json.JSONObject;

public class LoginStatusTask {
    public Context context;
    public String aesKey;
    /**
     * Volatile for the double-checked locking in getInstance, which locks on LoginManager.class,
     * the same monitor that LoginManager.getInstance uses.
     */
    public static volatile LoginStatusTask instance = null;

    public static LoginStatusTask getInstance(){
        if(instance == null){
            synchronized (LoginManager.class){
                if(instance == null){
                    instance = new LoginStatusTask();
                }
            }
        }
        return instance;
    }
    public void getOneKeyLoginStatus(String processName, String accessToken, String gwAuth, boolean isFinish, long startUptime, long requestTime) {
        LogUtil.logDebug("ProcessShanYanLogger", "_getOneKeyLoginStatus_isFinish=" + isFinish);
        // A null or empty token skips all other work and reports 1014, with its start time taken
        // at that moment.
        if (MessageResolver.isNotEmpty(accessToken)) {
            // For "3abc" the operator is "3" and the access code is "abc". A one-character token
            // gives an empty access code.
            String operator = accessToken.substring(0, 1);
            String accessCode = accessToken.substring(1, accessToken.length());
            ToolUtils.clearCache(this.context);
            // Taken after the cache is cleared, so reported durations do not include that step.
            long startTime = SystemClock.uptimeMillis();

            try {
                String appId = PrefStore.getString(this.context, "appId", "");
                String accountFlag = PrefStore.getString(this.context, "accountFlag", "");
                JSONObject payload = new JSONObject();
                payload.put("ap", appId);
                payload.put("tk", accessCode);
                payload.put("au", gwAuth);
                payload.put("dd", PrefStore.getString(this.context, "DID", ""));
                payload.put("ud", PrefStore.getString(this.context, "uuid", ""));
                payload.put("vs", "2.3.5.3");
                payload.put("tp", "0");
                if ("2".equals(operator)) {
                    payload.put("nlt", "1");
                }

                String md5Hex = DataUtils.md5Hex(this.aesKey);
                byte[] encrypted = DataUtils.encryptAes(payload.toString().getBytes("utf-8"),md5Hex.substring(0,16),md5Hex.substring(16));
                String token = Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                JSONObject tokenJson = new JSONObject();
                tokenJson.put("token", (MessageResolver.isNotEmpty(accountFlag) && "1".equals(accountFlag)) ? "A" + operator + appId + "-" + token : "A" + operator + "-" + token);
                // The current page is closed only if currentPage still holds one. This happens
                // before reporting, on both success and failure.
                if (isFinish) {
                    if (ShanYanOneKeyActivity.currentPage != null && ShanYanOneKeyActivity.currentPage.get() != null) {
                        ShanYanOneKeyActivity.currentPage.get().finish();
                    }
                }

                String result = tokenJson.toString();
                PrefStore.putLong(this.context, "timeend", 0L);
                // loginSuccess receives the access code, not the full accessToken.
                LoginManager.getInstance().loginSuccess(1000, processName, result, accessCode, startTime, startUptime, requestTime);
            } catch (Exception e) {
                e.printStackTrace();
                if (isFinish) {
                    if (ShanYanOneKeyActivity.currentPage != null && ShanYanOneKeyActivity.currentPage.get() != null) {
                        ShanYanOneKeyActivity.currentPage.get().finish();
                    }
                }

                LogUtil.logWarn("ExceptionShanYanTask", "getMobileNum Exception_e=", e);
                // Any JSON, encoding or encryption failure is reported as 1014 with state 3, after
                // the page has been closed when isFinish is set.
                LoginManager.getInstance().loginFail(1014, processName, ExceptionFormatter.formatException(e, new StringBuilder("getMobileNum--Exception_e="), 1014, e.getClass().getSimpleName()), 3, "1014", e.getClass().getSimpleName(), startTime, startUptime, requestTime);
            }
        } else {
            LoginManager.getInstance().loginFail(1014, processName, MessageResolver.resolve(1014, "accessToken为空", "getOneKeyLoginStatus--accessToken为空"), 3, "1014", "accessToken为空", SystemClock.uptimeMillis(), startUptime, requestTime);
        }
    }
}
