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

/**
 * Converts an operator access token into the same "A…-payload" token format as
 * LoginManager.buildTokenResult, then reports it through the LoginManager singleton.
 */
public class LoginStatusTask {
    public Context context;
    public String aesKey;
    public static volatile LoginStatusTask instance = null;

    /**
     * This locks on LoginManager.class, so it shares a lock with LoginManager.getInstance.
     */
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
    public void getOneKeyLoginStatus(String str, String accessToken, String str3, boolean isFinish, long init, long long2) {
        LogUtil.logDebug("ProcessShanYanLogger", "_getOneKeyLoginStatus_isFinish=" + isFinish);
        // Empty or null tokens are reported as 1014 without building a payload.
        if (MessageResolver.isNotEmpty(accessToken)) {
            // The first character is the operator, and the rest is the access code. For "2XYZ",
            // the operator is "2" and the code is "XYZ". A one-character token gives an empty
            // code.
            String operator = accessToken.substring(0, 1);
            String accessCode = accessToken.substring(1, accessToken.length());
            ToolUtils.clearCache(this.context);
            long j3 = SystemClock.uptimeMillis();

            try {
                String appId = PrefStore.getString(this.context, "appId", "");
                String accountFlag = PrefStore.getString(this.context, "accountFlag", "");
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("ap", appId);
                jSONObject.put("tk", accessCode);
                jSONObject.put("au", str3);
                jSONObject.put("dd", PrefStore.getString(this.context, "DID", ""));
                jSONObject.put("ud", PrefStore.getString(this.context, "uuid", ""));
                jSONObject.put("vs", "2.3.5.3");
                jSONObject.put("tp", "0");
                // Only operator "2" adds the "nlt" field.
                if ("2".equals(operator)) {
                    jSONObject.put("nlt", "1");
                }

                // The same key split and Base64 flags as buildTokenResult. A digest shorter than
                // 16 characters throws and is reported as 1014.
                String hledEncryptKey = DataUtils.md5Hex(this.aesKey);
                byte[] hledEncryptControl = DataUtils.encryptAes(jSONObject.toString().getBytes("utf-8"),hledEncryptKey.substring(0,16),hledEncryptKey.substring(16));
                String encoded = Base64.encodeToString(hledEncryptControl, 11);
                JSONObject ares = new JSONObject();
                ares.put("token", (MessageResolver.isNotEmpty(accountFlag) && "1".equals(accountFlag)) ? "A" + operator + appId + "-" + encoded : "A" + operator + "-" + encoded);
                // The one-key activity is finished before the result is reported, on both success
                // and failure.
                if (isFinish) {
                    if (ShanYanOneKeyActivity.L != null && ShanYanOneKeyActivity.L.get() != null) {
                        ShanYanOneKeyActivity.L.get().finish();
                    }
                }

                String result = ares.toString();
                PrefStore.putLong(this.context, "timeend", 0L);
                // The access code, not the whole accessToken, is passed as the success value.
                LoginManager.getInstance().loginSuccess(1000, str, result, accessCode, j3, init, long2);
            } catch (Exception e) {
                e.printStackTrace();
                if (isFinish) {
                    if (ShanYanOneKeyActivity.L != null && ShanYanOneKeyActivity.L.get() != null) {
                        ShanYanOneKeyActivity.L.get().finish();
                    }
                }

                LogUtil.logWarn("ExceptionShanYanTask", "getMobileNum Exception_e=", e);
                LoginManager.getInstance().loginFail(1014, str, ExceptionFormatter.formatException(e, new StringBuilder("getMobileNum--Exception_e="), 1014, e.getClass().getSimpleName()), 3, "1014", e.getClass().getSimpleName(), j3, init, long2);
            }
        } else {
            LoginManager.getInstance().loginFail(1014, str, MessageResolver.resolve(1014, "accessToken为空", "getOneKeyLoginStatus--accessToken为空"), 3, "1014", "accessToken为空", SystemClock.uptimeMillis(), init, long2);
        }
    }
}
