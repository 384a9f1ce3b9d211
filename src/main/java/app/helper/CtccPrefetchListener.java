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
 * Receives the telecom SDK's prefetch result and caches the number, the prefixed access code and
 * gwAuth with an expiry time.
 */
public class CtccPrefetchListener implements ResultListener {
    public final PhoneInfoHelper callback;
    public final long startTime;
    public final String accessCodePrefix;
    public final long networkStartTime;

    public final long timeoutMillis;

    public final String bizId;

    public final int requestCode;

    public CtccPrefetchListener(PhoneInfoHelper callback, String accessCodePrefix, String bizId, int requestCode, long startTime, long networkStartTime, long timeoutMillis) {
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
            if (MessageResolver.isNotEmpty(result)) {
                JSONObject jsonObj = new JSONObject(result);
                int counter = SdkConfig.counter;
                int resultCode = jsonObj.optInt("result");
                // optInt yields 0 when "result" is absent, so a missing code passes this check and
                // only the data checks below decide.
                if (resultCode == 0) {
                    JSONObject dataObj = jsonObj.optJSONObject("data");
                    if (dataObj != null) {
                        String fakeMobile = dataObj.optString("number");
                        String accessCode = dataObj.optString("accessCode");
                        String gwAuth = dataObj.optString("gwAuth");
                        // All three fields must be non-empty to cache anything. Otherwise the
                        // SDK's own result code is reported under 1023.
                        if (MessageResolver.isNotEmpty(fakeMobile) && MessageResolver.isNotEmpty(accessCode) && MessageResolver.isNotEmpty(gwAuth)) {
                            // ctccPreFlag is a lifetime in seconds. The default 600 gives 600 *
                            // 1000 = 600000 ms, which is ten minutes.
                            long ctccPreFlag = PrefStore.getLong(callback.context, "ctccPreFlag", 600L);
                            // Expiry is wall-clock time so it can be compared after a restart. The
                            // elapsed times below use uptimeMillis and cannot be mixed with it.
                            long expirationTime = (ctccPreFlag * 1000) + System.currentTimeMillis();
                            // "timeend" is the same key the unicom listener writes, so the last
                            // successful prefetch sets the expiry.
                            PrefStore.putLong(callback.context, "timeend", expirationTime);
                            PrefStore.putString(callback.context, "ctcc_number", fakeMobile);
                            // The stored access code always carries accessCodePrefix in front.
                            PrefStore.putString(callback.context, "ctcc_accessCode", accessCodePrefix + accessCode);
                            PrefStore.putString(callback.context, "ctcc_gwAuth", gwAuth);
                            callback.finishSuccess(bizId, MessageResolver.resolve(1022, "预取号成功", "预取号成功"), bizId, requestCode, SystemClock.uptimeMillis() - startTime, networkStartTime, timeoutMillis, false, "预取号成功");
                        } else {
                            callback.finish(1023, bizId, MessageResolver.resolve(resultCode, ErrorMessages.extractMessage(result), result), requestCode, resultCode + "", ErrorMessages.extractMessage(result), SystemClock.uptimeMillis() - startTime, networkStartTime, timeoutMillis, false);
                        }
                    } else {
                        callback.finish(1023, bizId, MessageResolver.resolve(resultCode, ErrorMessages.extractMessage(result), result), requestCode, resultCode + "", ErrorMessages.extractMessage(result), SystemClock.uptimeMillis() - startTime, networkStartTime, timeoutMillis, false);
                    }
                } else {
                    callback.finish(1023, bizId, MessageResolver.resolve(resultCode, ErrorMessages.extractMessage(result), result), requestCode, resultCode + "", ErrorMessages.extractMessage(result), SystemClock.uptimeMillis() - startTime, networkStartTime, timeoutMillis, false);
                }
            } else {
                // An empty result has no code of its own, so it reports 1023 with sub-code "1003".
                callback.finish(1023, bizId, MessageResolver.resolve(1023, ErrorMessages.extractMessage(result), result), requestCode, "1003", "电信SDK未知异常", SystemClock.uptimeMillis() - startTime, networkStartTime, timeoutMillis, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.logWarn("ExceptionShanYanTask", new StringBuilder("mOperatePreCTCC--Exception_e=").append(e.toString()).toString());
            callback.finish(1014, bizId, MessageResolver.resolve(1014, e.getClass().getSimpleName(), new StringBuilder("mOperatePreCTCC--Exception_e=").append(e.toString()).toString()), requestCode, "1014", e.getClass().getSimpleName(), SystemClock.uptimeMillis() - startTime, networkStartTime, timeoutMillis, false);
        }
    }
}
