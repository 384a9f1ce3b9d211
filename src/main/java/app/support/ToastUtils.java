/*
 * Small UI helpers: a dp-to-px conversion that defers to PrivacyTextHelper, and a short toast that
 * is skipped for a null context.
 */
package app.support;

import android.content.Context;
import android.widget.Toast;

import app.helper.PrivacyTextHelper;

public class ToastUtils {
    /**
     * dp 转 px，同 PrivacyTextHelper.dpToPx
     */
    public static int dpToPx(Context context, float dpValue) {
        return PrivacyTextHelper.dpToPx(context, dpValue);
    }

    /**
     * 短时间提示；context 为空时不提示
     */
    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
