// Stand-in support shared by the carrier number-login SDK stand-ins (not part of any real SDK):
// reads the SIM state from TelephonyManager, the way each carrier SDK finds the number it signs in.
package com.sdk.base.api;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SimReader {
    private SimReader() {
    }

    /** The SIM's operator code (MCC+MNC), "" when there is no SIM. */
    public static String simOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        return op == null ? "" : op;
    }

    /** 1 CMCC, 2 CUCC, 3 CTCC, 0 for no or an unknown operator. */
    public static int operatorType(String simOperator) {
        switch (simOperator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return 1;
            case "46001": case "46006": case "46009":
                return 2;
            case "46003": case "46005": case "46011":
                return 3;
            default:
                return 0;
        }
    }

    /** The SIM's number as first 3 digits + "****" + last 4, "" when there is none (or no permission). */
    public static String maskedNumber(Context context) {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted: the number cannot be read.
        }
        if (number == null) {
            return "";
        }
        number = number.trim();
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        if (number.length() < 7) {
            return "";
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }
}
