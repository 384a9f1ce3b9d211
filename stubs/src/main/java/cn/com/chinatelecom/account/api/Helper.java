// Stand-in for the CTCC number-login SDK's encoding Helper (not the real SDK): report texts are
// Base64 (NO_WRAP) of their UTF-8 bytes; dneulret passes decoded bytes through.
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Helper {
    public static byte[] dneulret(byte[] data) {
        return data;
    }

    public static String guulam(Context context, String text) {
        return eneulret(text);
    }

    public static String eneulret(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
