/*
 * Holds the owning AuthSession for a PhoneInfoHelper info callback.
 */
package app.auth;

import app.helper.PhoneInfoHelper;

public class TokenCallback implements PhoneInfoHelper.InfoCallback {
    public final AuthSession owner;

    public TokenCallback(AuthSession session) {
        owner = session;
    }
}
