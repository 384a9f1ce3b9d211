/*
 * Reads the SIM operator code and uses it two ways. shouldRefresh compares it with a saved value
 * to spot a SIM change, and getOperatorName maps it to one of three operator labels. A null
 * context or a missing telephony service yields "", which maps to null and is saved like any other
 * code.
 */
package app.support;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtils {
    /**
     * 读取 SIM 卡运营商代码（MCC+MNC，如 46001），没有时返回 ""。
     * getSimOperator needs no permission.
     */
    private static String getSimOperator(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getSimOperator();
        return code == null ? "" : code;
    }

    /**
     * SIM 卡运营商代码与 key 下保存的值不同时返回 true，并保存当前值。
     */
    public static boolean shouldRefresh(Context context, String key) {
        String current = getSimOperator(context);
        String saved = PrefStore.getString(context, key, "");
        // The current code is saved before the comparison, so only the first call after a change
        // returns true. With saved "46001" and current "46003" the call returns true, and the next
        // call returns false.
        PrefStore.putString(context, key, current);
        // When nothing is saved yet the default "" is compared, so the first call returns true
        // unless the current code is also "".
        return !current.equals(saved);
    }

    /**
     * 按 SIM 卡运营商代码返回 CMCC、CUCC、CTCC，其它返回 null。
     */
    public static String getOperatorName(Context context) {
        // getSimOperator never returns null, so switching on its result cannot throw.
        switch (getSimOperator(context)) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "CMCC";
            case "46001":
            case "46006":
            case "46009":
                return "CUCC";
            case "46003":
            case "46005":
            case "46011":
                return "CTCC";
            default:
                return null;
        }
    }
}
