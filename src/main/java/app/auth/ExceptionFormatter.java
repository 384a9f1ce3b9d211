package app.auth;

import app.support.MessageResolver;

public final class ExceptionFormatter {
    /**
     * Appends the exception text to the caller's builder, changing it, before formatting.
     */
    public static String formatException(Exception paramException, StringBuilder paramStringBuilder, int paramInt, String paramString) {
        return MessageResolver.resolve(paramInt, paramString, paramStringBuilder.append(paramException.toString()).toString());
    }
}
