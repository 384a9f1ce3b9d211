/*
 * Implements LoginManager.ResultListener2 by only keeping the AuthSession it is given.
 */
package app.auth;

import app.helper.LoginManager;

public class LoginCallback implements LoginManager.ResultListener2 {
    public final AuthSession authSession;

    public LoginCallback(AuthSession session) {
        authSession = session;
    }
}
