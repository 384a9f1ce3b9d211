/*
 * Thin static wrapper over one private SharedPreferences file, which each call opens by name.
 * Setters use apply, which updates memory at once and writes to disk in the background, so a get
 * right after a put sees the new value. Keys of every type share the file, so reading a key with a
 * getter of another type throws ClassCastException. A null context gives the default on reads and
 * skips writes.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储：所有键都放在同一个 SharedPreferences 文件里。
 * A null context reads as the default and writes nothing.
 */
public class PrefStore {
    /**
     * Keys such as "pstyle", "first_launch" and "deviceOaid" all live in this file, so renaming it
     * loses every stored value.
     */
    private static final String FILE_NAME = "qlogin_share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return context == null ? def : prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static long getLong(Context context, String key, long def) {
        return context == null ? def : prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            prefs(context).edit().putLong(key, value).apply();
        }
    }

    public static int getInt(Context context, String key, int def) {
        return context == null ? def : prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            prefs(context).edit().putInt(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return context == null ? def : prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            prefs(context).edit().putBoolean(key, value).apply();
        }
    }
}
