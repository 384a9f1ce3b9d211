/*
 * Handles the carrier SDK's answer to a number prefetch by parsing the JSON result string. When
 * the result code is zero and number, accessCode and gwAuth are all non-empty, it caches them in
 * preferences with an expiry time and reports success through PhoneInfoHelper.finishSuccess. Every
 * other outcome reports failure through PhoneInfoHelper.finish, with code 1023, or 1014 for
 * malformed JSON. The elapsed time passed back is measured from startUptime on the uptime clock,
 * while requestTime and timeoutMillis pass through unchanged.
 */
package app.helper;

import android.os.SystemClock;

import cn.com.chinatelecom.account.api.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.SdkConfig;
import app.support.ErrorMessages;
import app.support.LogUtil;
import app.support.MessageResolver;
import app.support.PrefStore;

/**
 * Each instance serves one prefetch call: every field is set once in the constructor and only read
 * in onResult.
 */
public class CtccPrefetchListener implements ResultListener {
    public final PhoneInfoHelper callback;
    public final long startUptime;
    /**
     * Prepended to the SDK's accessCode before storing, so the cached ctcc_accessCode is
     * accessCodePrefix + accessCode.
     */
    public final String accessCodePrefix;
    public final long requestTime;

    public final long timeoutMillis;

    public final String operator;

    public final int type;

    public CtccPrefetchListener(PhoneInfoHelper callback, String accessCodePrefix, String operator, int type, long startUptime, long requestTime, long timeoutMillis) {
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
            // An empty or missing result skips parsing and reports 1023 with the fixed internal
            // code 1003 instead of any SDK code.
            if (MessageResolver.isNotEmpty(result)) {
                JSONObject jsonObj = new JSONObject(result);
                int counter = SdkConfig.counter;
                int resultCode = jsonObj.optInt("result");
                if (resultCode == 0) {
                    JSONObject dataObj = jsonObj.optJSONObject("data");
                    if (dataObj != null) {
                        String fakeMobile = dataObj.optString("number");
                        String accessCode = dataObj.optString("accessCode");
                        String gwAuth = dataObj.optString("gwAuth");
                        if (MessageResolver.isNotEmpty(fakeMobile) && MessageResolver.isNotEmpty(accessCode) && MessageResolver.isNotEmpty(gwAuth)) {
                            // Cache lifetime in seconds, defaulting to 600: with no stored value,
                            // timeend becomes now + 600 * 1000 = now + 600000 ms.
                            long ctccPreFlag = PrefStore.getLong(callback.context, "ctccPreFlag", 600L);
                            long expirationTime = (ctccPreFlag * 1000) + System.currentTimeMillis();
                            PrefStore.putLong(callback.context, "timeend", expirationTime);
                            PrefStore.putString(callback.context, "ctcc_number", fakeMobile);
                            PrefStore.putString(callback.context, "ctcc_accessCode", accessCodePrefix + accessCode);
                            PrefStore.putString(callback.context, "ctcc_gwAuth", gwAuth);
                            // Elapsed time uses uptimeMillis, so wall-clock changes between the
                            // request and this callback do not skew it.
                            callback.finishSuccess(operator, MessageResolver.resolve(1022, "预取号成功", "预取号成功"), operator, type, SystemClock.uptimeMillis() - startUptime, requestTime, timeoutMillis, false, "预取号成功");
                        } else {
                            // A zero code with any of the three fields empty still counts as
                            // failure 1023, carrying the SDK's code and extracted message.
                            callback.finish(1023, operator, MessageResolver.resolve(resultCode, ErrorMessages.extractMessage(result), result), type, resultCode + "", ErrorMessages.extractMessage(result), SystemClock.uptimeMillis() - startUptime, requestTime, timeoutMillis, false);
                        }
                    } else {
                        // A zero code whose data object is missing or not an object is reported
                        // the same way as missing fields.
                        callback.finish(1023, operator, MessageResolver.resolve(resultCode, ErrorMessages.extractMessage(result), result), type, resultCode + "", ErrorMessages.extractMessage(result), SystemClock.uptimeMillis() - startUptime, requestTime, timeoutMillis, false);
                    }
                } else {
                    // A non-zero SDK code is forwarded as the string detail code, for example
                    // 80000 becomes "80000".
                    callback.finish(1023, operator, MessageResolver.resolve(resultCode, ErrorMessages.extractMessage(result), result), type, resultCode + "", ErrorMessages.extractMessage(result), SystemClock.uptimeMillis() - startUptime, requestTime, timeoutMillis, false);
                }
            } else {
                callback.finish(1023, operator, MessageResolver.resolve(1023, ErrorMessages.extractMessage(result), result), type, "1003", "电信SDK未知异常", SystemClock.uptimeMillis() - startUptime, requestTime, timeoutMillis, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.logWarn("ExceptionShanYanTask", new StringBuilder("mOperatePreCTCC--Exception_e=").append(e.toString()).toString());
            callback.finish(1014, operator, MessageResolver.resolve(1014, e.getClass().getSimpleName(), new StringBuilder("mOperatePreCTCC--Exception_e=").append(e.toString()).toString()), type, "1014", e.getClass().getSimpleName(), SystemClock.uptimeMillis() - startUptime, requestTime, timeoutMillis, false);
        }
    }
}
