/*
 * Keeps a manager and a context so that the id lookup and the save happen only when run is called,
 * on whichever thread runs it. With a null context the lookup falls back to a random UUID, but
 * nothing is saved.
 */
package app.oaid;

import android.content.Context;

import app.support.PrefStore;

/**
 * Fetches the advertising id and stores it as "deviceOaid".
 */
public class OaidWorker implements Runnable {
    public final OaidManager manager;
    public final Context context;

    public OaidWorker(OaidManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        PrefStore.putString(context, "deviceOaid", manager.getOaid(context));
    }
}
