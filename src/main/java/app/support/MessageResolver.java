/*
 * String checks used across the code, plus the builder of the JSON message that the login page
 * passes to LoginManager.
 */
package app.support;

import org.json.JSONObject;

public class MessageResolver {
    /**
     * null、"" 或只有空白都算空
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * 非空且不是字面量 "null"
     */
    public static boolean isValid(String text) {
        // Only the exact lowercase "null" is rejected, so "NULL" and " null " both count as valid.
        return isNotEmpty(text) && !"null".equals(text);
    }

    /**
     * 拼装回调消息：{"innerCode":code,"innerDesc":desc,"innerResult":detail}
     */
    public static String resolve(int code, String desc, String detail) {
        try {
            JSONObject json = new JSONObject();
            json.put("innerCode", code);
            json.put("innerDesc", desc);
            json.put("innerResult", detail);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when building the object fails. It is still valid JSON but carries only the
            // code: 1014 gives {"innerCode":1014}.
            return "{\"innerCode\":" + code + "}";
        }
    }
}
