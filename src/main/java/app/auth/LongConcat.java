/*
 * Same joining for a long: 1500L and "ms" give "1500ms".
 */
package app.auth;

/**
 * long 与字符串拼接
 */
public final class LongConcat {
    public static String concat(long value, String suffix) {

        return value + suffix;
    }
}
