package app.helper;

import android.os.SystemClock;


import com.unikuwei.mianmi.account.shield.ResultListener;
import com.unikuwei.mianmi.account.shield.UniAccountHelper;

import org.json.JSONObject;

import app.auth.ExceptionFormatter;
import app.config.SdkConfig;
import app.support.LogUtil;
import app.support.MessageResolver;
import app.support.PrefStore;

/**
 * Receives the unicom SDK's prefetch result and caches the number and the prefixed access code
 * with an expiry time.
 */
public class CuccPrefetchListener implements ResultListener {
    public final PhoneInfoHelper callback;
    public final long startTime;
    public final String accessCodePrefix;
    public final long networkStartTime;

    public final long timeoutMillis;

    public final String bizId;

    public final int requestCode;

    public CuccPrefetchListener(PhoneInfoHelper callback, String accessCodePrefix, String bizId, int requestCode, long startTime, long networkStartTime, long timeoutMillis) {
        this.callback = callback;
        this.accessCodePrefix = accessCodePrefix;
        this.bizId = bizId;
        this.requestCode = requestCode;
        this.startTime = startTime;
        this.networkStartTime = networkStartTime;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void onResult(String result) {
        try {
            // Runs before parsing, so the network is released on every path, including malformed
            // results.
            UniAccountHelper.getInstance().releaseNetwork();
            // A null or malformed result throws and is reported as 1014 by the catch below.
            JSONObject jsonObj = new JSONObject(result);
            int counter = SdkConfig.counter;
            // optInt yields 0 when "resultCode" is absent, so a missing code counts as success.
            int resultCode = jsonObj.optInt("resultCode");
            String data = jsonObj.optString("resultData");
            String msg = jsonObj.optString("resultMsg");
            if (resultCode == 0) {
                if (MessageResolver.isNotEmpty(data)) {
                    // resultData is parsed as a second JSON document.
                    JSONObject obj = new JSONObject(data);
                    String fakeMobile = obj.optString("mobile");
                    String accessCode = obj.optString("accessCode");
                    if (MessageResolver.isNotEmpty(fakeMobile) && MessageResolver.isNotEmpty(accessCode)) {
                        // cuccPreFlag is a lifetime in seconds. The default 1800 gives 1800000 ms,
                        // which is thirty minutes.
                        long cuccPreFlag = PrefStore.getLong(callback.context, "cuccPreFlag", 1800L);
                        long expirationTime = (cuccPreFlag * 1000) + System.currentTimeMillis();
                        // This shares the "timeend" key with the telecom listener.
                        PrefStore.putLong(callback.context, "timeend", expirationTime);
                        PrefStore.putString(callback.context, "cucc_fakeMobile", fakeMobile);
                        PrefStore.putString(callback.context, "cucc_accessCode", accessCodePrefix + accessCode);
                        callback.finishSuccess(bizId, MessageResolver.resolve(1022, msg, "预取号成功"), bizId, requestCode, SystemClock.uptimeMillis() - startTime, networkStartTime, timeoutMillis, false, msg);
                    } else {
                        callback.finish(1023, bizId, MessageResolver.resolve(resultCode, msg, result), requestCode, resultCode + "", msg, SystemClock.uptimeMillis() - startTime, networkStartTime, timeoutMillis, false);
                    }
                } else {
                    callback.finish(1023, bizId, MessageResolver.resolve(resultCode, msg, result), requestCode, resultCode + "", msg, SystemClock.uptimeMillis() - startTime, networkStartTime, timeoutMillis, false);
                }
            } else {
                callback.finish(1023, bizId, MessageResolver.resolve(resultCode, msg, result), requestCode, resultCode + "", msg, SystemClock.uptimeMillis() - startTime, networkStartTime, timeoutMillis, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logWarn("ExceptionShanYanTask", "mOperatePreCUCC--Exception_e=" + e);
            callback.finish(1014, bizId, ExceptionFormatter.formatException(e, new StringBuilder("mOperatePreCUCC--Exception_e="), 1014, e.getClass().getSimpleName()), requestCode, "1014", e.getClass().getSimpleName(), SystemClock.uptimeMillis() - startTime, networkStartTime, timeoutMillis, false);
        }
    }
}
