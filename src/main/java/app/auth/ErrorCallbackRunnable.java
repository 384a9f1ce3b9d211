package app.auth;

public class ErrorCallbackRunnable implements Runnable {
    public final AuthSession session;
    public final int code;
    public final String message;

    public ErrorCallbackRunnable(AuthSession paramProcessShanYanTask, int paramInt, String paramString) {
        this.session = paramProcessShanYanTask;
        this.code = paramInt;
        this.message = paramString;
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
