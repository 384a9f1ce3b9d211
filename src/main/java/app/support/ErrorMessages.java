/*
 * Turns operator responses into readable error text and starts the two activities launched from
 * here. extractMessage parses raw text and getErrorInfo reads an already parsed object. Both try
 * keys in a fixed order, differing only in that order, and fall back to the input itself. The
 * launchers add FLAG_ACTIVITY_NEW_TASK and pass their arguments as extras, which
 * ShanYanOneKeyActivity reads back under the same eight names.
 */
package app.support;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;
import com.qiniu.qlogin_core.PrivacyActivity;

public class ErrorMessages {
    /**
     * 从运营商返回的 JSON 文本里取错误描述：msg，否则 resultMsg，否则 desc，否则原文。
     */
    public static String extractMessage(String json) {
        if (json == null) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            for (String key : new String[]{"msg", "resultMsg", "desc"}) {
                // optString gives "" for a missing key and isNotEmpty rejects blank text, so
                // {"msg":" ","desc":"x"} returns "x".
                String value = jsonObject.optString(key);
                if (MessageResolver.isNotEmpty(value)) {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a parse failure or when no key has text, so non-JSON input such as "timeout"
        // comes back unchanged.
        return json;
    }

    /**
     * 取错误描述：desc，否则 resultDesc，否则 msg，否则整个 JSON 文本。
     */
    public static String getErrorInfo(JSONObject json) {
        if (json == null) {
            return "";
        }
        for (String key : new String[]{"desc", "resultDesc", "msg"}) {
            String value = json.optString(key);
            if (MessageResolver.isNotEmpty(value)) {
                return value;
            }
        }
        // When no key has text, the whole object's JSON is returned, so a non-null object never
        // yields "": an empty object gives "{}".
        return json.toString();
    }

    /**
     * 拉起电信/联通授权页，参数作为 extras 传入。
     */
    public static void startAuth(Context context, String operator, String accessCode, String number, String gwAuth,
                                 boolean isFinish, long startTime, long startUptime, long requestTime) {
        Intent intent = new Intent(context, ShanYanOneKeyActivity.class);
        // Needed because the context passed in may be the Application, which cannot start an
        // activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("operator", operator);
        intent.putExtra("accessCode", accessCode);
        intent.putExtra("number", number);
        intent.putExtra("gwAuth", gwAuth);
        intent.putExtra("isFinish", isFinish);
        intent.putExtra("startTime", startTime);
        intent.putExtra("startUptime", startUptime);
        intent.putExtra("requestTime", requestTime);
        context.startActivity(intent);
    }

    /**
     * 打开协议页面。context 可以是 Application，所以加 FLAG_ACTIVITY_NEW_TASK。
     */
    public static void openClausePage(Context context, String url, String name) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uri", url);
        intent.putExtra("title", name);
        context.startActivity(intent);
    }
}
