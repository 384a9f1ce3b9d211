/*
 * Holds the owning AuthSession for a StartupTracker startup callback.
 */
package app.auth;

import app.helper.StartupTracker;

public class ConnectCallback implements StartupTracker.StartupCallback {
    public final AuthSession owner;

    public ConnectCallback(AuthSession session) {
        owner = session;
    }
}
