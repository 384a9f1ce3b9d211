/*
 * Appends e.toString() to the caller's builder, changing it, then resolves code, description and
 * that text.
 */
package app.auth;

import app.support.MessageResolver;

public final class ExceptionFormatter {
    public static String formatException(Exception e, StringBuilder detail, int code, String desc) {
        return MessageResolver.resolve(code, desc, detail.append(e.toString()).toString());
    }
}
