/*
 * Holds a shared Timer; synchronized cancelTimer stops it and clears the field.
 */
package app.support;

import java.util.Timer;

public class TimerHolder {
    public static Timer timer;

    /** 取消定时器
     *
     */
    public static synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
