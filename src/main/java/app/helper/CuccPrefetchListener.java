/*
 * Handles a carrier SDK's answer to a number prefetch: it first calls releaseNetwork on the SDK
 * helper, then reads resultCode, resultData and resultMsg from the JSON result. When the code is
 * zero and resultData parses to JSON with non-empty mobile and accessCode, these are cached in
 * preferences with an expiry and success is reported through PhoneInfoHelper.finishSuccess. Other
 * outcomes report 1023 through finish, and any exception becomes 1014.
 */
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

public class CuccPrefetchListener implements ResultListener {
    public final PhoneInfoHelper callback;
    public final long startUptime;
    public final String accessCodePrefix;
    public final long requestTime;

    public final long timeoutMillis;

    public final String operator;

    public final int type;

    public CuccPrefetchListener(PhoneInfoHelper callback, String accessCodePrefix, String operator, int type, long startUptime, long requestTime, long timeoutMillis) {
        this.callback = callback;
        this.accessCodePrefix = accessCodePrefix;
        this.operator = operator;
        this.type = type;
        this.startUptime = startUptime;
        this.requestTime = requestTime;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void onResult(String result) {
        try {
            // Runs before parsing, so it happens even when the result later proves null or
            // malformed and the catch path is taken.
            UniAccountHelper.getInstance().releaseNetwork();
            JSONObject jsonObj = new JSONObject(result);
            int counter = SdkConfig.counter;
            int resultCode = jsonObj.optInt("resultCode");
            // resultData holds a JSON string nested in the outer object, so it is parsed a second
            // time below.
            String data = jsonObj.optString("resultData");
            String msg = jsonObj.optString("resultMsg");
            if (resultCode == 0) {
                if (MessageResolver.isNotEmpty(data)) {
                    JSONObject dataObj = new JSONObject(data);
                    String fakeMobile = dataObj.optString("mobile");
                    String accessCode = dataObj.optString("accessCode");
                    if (MessageResolver.isNotEmpty(fakeMobile) && MessageResolver.isNotEmpty(accessCode)) {
                        // Default lifetime is 1800 seconds, so with no stored value timeend
                        // becomes now + 1800000 ms; the same timeend key is written by the other
                        // operator's listener.
                        long cuccPreFlag = PrefStore.getLong(callback.context, "cuccPreFlag", 1800L);
                        long expirationTime = (cuccPreFlag * 1000) + System.currentTimeMillis();
                        PrefStore.putLong(callback.context, "timeend", expirationTime);
                        PrefStore.putString(callback.context, "cucc_fakeMobile", fakeMobile);
                        PrefStore.putString(callback.context, "cucc_accessCode", accessCodePrefix + accessCode);
                        // The SDK's resultMsg serves both as the resolved message and as the
                        // description.
                        callback.finishSuccess(operator, MessageResolver.resolve(1022, msg, "预取号成功"), operator, type, SystemClock.uptimeMillis() - startUptime, requestTime, timeoutMillis, false, msg);
                    } else {
                        // A zero code lacking mobile or accessCode is still reported as failure
                        // 1023 with the SDK's code and message.
                        callback.finish(1023, operator, MessageResolver.resolve(resultCode, msg, result), type, resultCode + "", msg, SystemClock.uptimeMillis() - startUptime, requestTime, timeoutMillis, false);
                    }
                } else {
                    callback.finish(1023, operator, MessageResolver.resolve(resultCode, msg, result), type, resultCode + "", msg, SystemClock.uptimeMillis() - startUptime, requestTime, timeoutMillis, false);
                }
            } else {
                callback.finish(1023, operator, MessageResolver.resolve(resultCode, msg, result), type, resultCode + "", msg, SystemClock.uptimeMillis() - startUptime, requestTime, timeoutMillis, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logWarn("ExceptionShanYanTask", "mOperatePreCUCC--Exception_e=" + e);
            callback.finish(1014, operator, ExceptionFormatter.formatException(e, new StringBuilder("mOperatePreCUCC--Exception_e="), 1014, e.getClass().getSimpleName()), type, "1014", e.getClass().getSimpleName(), SystemClock.uptimeMillis() - startUptime, requestTime, timeoutMillis, false);
        }
    }
}
