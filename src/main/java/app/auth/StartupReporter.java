/*
 * Runnable for one startup stage: it blanks the stored uuid, zeroes the shared attempt counter and
 * raises the running thread's priority before recording the stage time.
 */
package app.auth;

import android.os.SystemClock;

import app.config.SdkConfig;
import app.helper.StartupTracker;
import app.support.PrefStore;

/**
 * 清空 uuid、重置计数并提升线程优先级后，记录当前时间
 */
public class StartupReporter implements Runnable {
    public final AuthSession session;
    public final int stage;

    public StartupReporter(AuthSession session, int stage) {
        this.session = session;
        this.stage = stage;
    }

    @Override
    public void run() {
        PrefStore.putString(this.session.context, "uuid", "");
        SdkConfig.attemptCount.set(0);
        // -20 is the most urgent Linux nice value and applies to whichever thread calls run().
        android.os.Process.setThreadPriority(-20);
        StartupTracker.getInstance().record(this.stage, SystemClock.uptimeMillis(), System.currentTimeMillis());
    }
}
