// Stand-in for the CTCC number-login SDK's decoder (not the real SDK): a(s) Base64-decodes the text
// Helper.eneulret wrote.
package cn.com.chinatelecom.account.api.a;

import android.util.Base64;

public class c_2 {
    public static byte[] a(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
