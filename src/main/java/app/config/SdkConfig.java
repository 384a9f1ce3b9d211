/*
 * Process-wide shared SDK state kept in public static fields with no methods: account-init
 * endpoints, retry and timeout settings, timestamps and progress flags. Every field starts with
 * its initializer when the class is first loaded, and callers elsewhere read and overwrite the
 * fields directly.
 */
package app.config;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkConfig {

    public static int counter = 0;
    public static String accountInitUrlV3 = "https://api.sdk.example//flash/accountInit/v3";
    public static String accountInitUrlV4 = "https://api.sdk.example//flash/accountInit/v4";
    public static boolean debugEnabled = false;
    /**
     * These time fields are captured once, at class initialization, so they record when SdkConfig
     * was first touched until something reassigns them.
     */
    public static long startTimeMillis = System.currentTimeMillis();
    public static boolean enabled = true;
    public static int maxRetries = 4;
    public static int preLoginTimeout = 4;

    public static long openLoginTime = System.currentTimeMillis();
    /**
     * Wall-clock and uptime values come in pairs; uptime is unaffected by clock changes, so
     * subtracting two uptime values gives reliable elapsed time, and volatile publishes writes
     * here across threads, which the plain long fields do not.
     */
    public static volatile long openLoginUptime = SystemClock.uptimeMillis();

    public static long loginClickUptime = SystemClock.uptimeMillis();
    public static long authPageShownTime = System.currentTimeMillis();
    public static long authPageShownUptime = SystemClock.uptimeMillis();
    public static long uptimeStart = SystemClock.uptimeMillis();

    public static int state = 0;
    public static boolean authPageShown = false;
    /**
     * Atomic flags support compareAndSet, so only one thread wins a transition such as false to
     * true.
     */
    public static AtomicBoolean openLoginIdle = new AtomicBoolean(true);
    public static AtomicBoolean loading = new AtomicBoolean(false);
    public static AtomicBoolean failed = new AtomicBoolean(false);
    public static AtomicBoolean succeeded = new AtomicBoolean(false);
    public static AtomicBoolean reporting = new AtomicBoolean(false);
    public static AtomicBoolean initStarted = new AtomicBoolean(false);
    public static AtomicInteger attemptCount = new AtomicInteger(0);
    public static boolean canRetry = true;
    public static boolean canInit = true;
    public static boolean canReport = true;
    public static boolean canUpload = true;
    public static ArrayList<String> pendingLog = new ArrayList<>();
}
