package app.auth;

import app.helper.LoginManager;

/**
 * Declares no methods of its own; it only keeps the owning session.
 */
public class CertCallback implements LoginManager.ResultListener2 {
    public final AuthSession owner;

    public CertCallback(AuthSession task) {
        owner = task;
    }
}
