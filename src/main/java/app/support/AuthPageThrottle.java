/*
 * Lets a call pass at most once per configured interval, keeping the last passing time in a static
 * field shared by every caller.
 */
package app.support;

import android.content.Context;

public class AuthPageThrottle {
    public static long lastPassTime;

    /**
     * 判断是否应该打开授权页面
     */
    public static boolean isIntervalElapsed(Context context) {
        // 获取设置的间隔时间
        long intervalInSeconds = PrefStore.getLong(context, "authPageFlag", 2);
        long intervalInMillis = intervalInSeconds * 1000;

        // 获取当前时间
        long currentTime = System.currentTimeMillis();

        // 判断当前时间与上次通过时间差是否大于设定的间隔时间
        boolean result = (currentTime - lastPassTime >= intervalInMillis) || (currentTime - lastPassTime < 0);

        // 更新上次通过时间为当前时间
        if (result) {
            lastPassTime = currentTime;
        }

        // 返回布尔结果
        return result;
    }
}
