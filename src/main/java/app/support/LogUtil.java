package app.support;

import android.util.Log;

import app.config.SdkConfig;

public class LogUtil {
    /**
     * 打印 Debug 日志
     *
     * @param tag  日志组
     * @param args 日志内容
     */
    public static void logDebug(String tag, Object... args) {
        // Nothing is logged until SdkConfig.debugEnabled is true.
        if (SdkConfig.debugEnabled) {
            Log.d(tag, joinArgs(args));
        }
    }

    /**
     * 打印 Warn 日志
     *
     * @param tag  日志组
     * @param args 日志内容
     */
    public static void logWarn(String tag, Object... args) {
        if (SdkConfig.debugEnabled) {
            Log.w(tag, joinArgs(args));
        }
    }

    /**
     * 拼接日志内容
     *
     * @param args 日志内容
     * @return 拼接后的内容
     */
    public static String joinArgs(Object... args) {
        StringBuilder logMsg = new StringBuilder();
        try {
            if (args != null) {
                for (Object arg : args) {
                    // Each argument is followed by "**", so ("a", 1) gives "a**1**". Null
                    // arguments print as "null", and a Throwable prints only its toString.
                    logMsg.append(arg).append("**");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logMsg.toString();
    }

}
