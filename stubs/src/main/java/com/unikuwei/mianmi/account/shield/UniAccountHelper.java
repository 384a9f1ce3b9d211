// Stand-in for the CUCC number-login SDK's UniAccountHelper (not the real SDK): for a CUCC SIM,
// getLoginPhone answers the SIM's masked number and a fresh access code, kept as the cache until
// ToolUtils.clearCache; results are posted to the main thread.
package com.unikuwei.mianmi.account.shield;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.base.api.SimReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();
    private Context context;
    private String appId;
    private String appSecret;
    // resultData text of the last prefetch, kept until clearCache
    private String cachedData;
    private boolean logEnable;

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appId, String appSecret) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (this.context != app) {
            // another application (app run) starts with no cache
            cachedData = null;
            this.context = app;
        }
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void getLoginPhone(int timeoutMs, final ResultListener listener) {
        final String result = prefetch();
        if (logEnable) {
            Log.d("UniAccountHelper", "getLoginPhone " + result);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
    }

    private synchronized String prefetch() {
        try {
            if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                return failure(1, "未初始化");
            }
            if (cachedData == null) {
                String operator = SimReader.simOperator(context);
                String number = SimReader.maskedNumber(context);
                if (operator.isEmpty() || number.isEmpty()) {
                    return failure(2, "未检测到SIM卡");
                }
                if (SimReader.operatorType(operator) != 2) {
                    return failure(3, "非联通SIM卡");
                }
                cachedData = new JSONObject().put("mobile", number)
                        .put("accessCode", UUID.randomUUID().toString().replace("-", "")).toString();
            }
            return new JSONObject().put("resultCode", 0).put("resultMsg", "成功").put("resultData", cachedData).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String failure(int code, String msg) throws JSONException {
        return new JSONObject().put("resultCode", code).put("resultMsg", msg).toString();
    }

    /** Drops the cached prefetch (ToolUtils.clearCache). */
    public synchronized void clearCache() {
        cachedData = null;
    }

    public void releaseNetwork() {
        // The stand-in binds no cellular network, so there is nothing to release.
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }
}
