/*
 * Runnable that delivers a code and message to the session's pre-login callback, then nulls that
 * field.
 */
package app.auth;

/**
 * 回调一次结果后清空回调
 */
public class CallbackInvoker  implements Runnable {
    public final AuthSession session;
    public final int code;
    public final String message;

    public CallbackInvoker(AuthSession session, int code, String message) {
        this.session = session;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.session.preLoginCallback != null) {
            this.session.preLoginCallback.onResult(this.code, this.message);
            // Because the field is null afterwards, any later invoker finds no callback and
            // returns without calling anything.
            this.session.preLoginCallback = null;
        }
    }
}
