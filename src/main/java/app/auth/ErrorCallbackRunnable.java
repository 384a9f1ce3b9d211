package app.auth;

public class ErrorCallbackRunnable implements Runnable {
    public final AuthSession session;
    public final int code;
    public final String message;

    public ErrorCallbackRunnable(AuthSession session, int code, String message) {
        this.session = session;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.session.initCallback != null) {
            this.session.initCallback.onResult(this.code, this.message);
            // Cleared after the call so initCallback fires once until it is assigned again.
            this.session.initCallback = null;
        }
    }
}
