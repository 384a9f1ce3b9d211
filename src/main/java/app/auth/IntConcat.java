/*
 * Joins an int and suffix, e.g. 5 and "ms" give "5ms".
 */
package app.auth;

/**
 * Comment : 字符串拼接
 */

public final class IntConcat {
    public static String concat(int value, String suffix) {

        return value + suffix;
    }
}
