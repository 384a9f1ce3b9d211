package statusbar;

import android.app.Activity;

/**
 * Same behaviour as util.StatusBarUtil, under the names the CMCC page uses.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        util.StatusBarUtil.setStatusBarColor(activity, color);
    }

    /**
     * true: dark icons and text (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); false: light ones.
     */
    public static void setLightStatusBar(Activity activity, boolean lightStatusBar) {
        util.StatusBarUtil.setStatusBarLightMode(activity, lightStatusBar);
    }
}
