package app.auth;

import app.helper.SdkStatsReporter;

/**
 * Holds the owning AuthSession for a SdkStatsReporter stats callback.
 */
public class ResultCallback implements SdkStatsReporter.StatsCallback {
    public final AuthSession owner;

    public ResultCallback(AuthSession session) {
        owner = session;
    }
}
