/*
 * Runnable that passes a code and message to the session's login callback and then sets the login
 * button clickable, doing nothing when no login callback is set.
 */
package app.auth;

public class ButtonEnabler implements Runnable {
    public final AuthSession session;
    public final int code;
    public final String message;

    public ButtonEnabler(AuthSession session, int code, String message) {
        this.session = session;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (this.session.loginCallback != null) {
            this.session.loginCallback.onResult(this.code, this.message);
            // The button is touched only inside the callback check, and a null button is skipped.
            if (this.session.loginButton != null) this.session.loginButton.setClickable(true);
        }
    }
}
