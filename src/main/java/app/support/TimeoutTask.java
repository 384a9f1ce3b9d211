package app.support;

import android.os.SystemClock;

import java.util.TimerTask;

import app.helper.PhoneInfoHelper;

/** 定时器自定义
 *
 */
public class TimeoutTask extends TimerTask {
    public final String taskName;
    public final long limitMillis;
    public final long startTime;
    public final long reportDelay;
    public final int type;

    public TimeoutTask(String taskName, int type, long startTime, long limitMillis, long reportDelay) {
        this.taskName = taskName;
        this.type = type;
        this.startTime = startTime;
        this.limitMillis = limitMillis;
        this.reportDelay = reportDelay;
    }

    @Override
    public void run() {
        // Elapsed time is measured with uptimeMillis, so startTime must come from
        // SystemClock.uptimeMillis as well. The report also passes limitMillis and reportDelay.
        PhoneInfoHelper.getInstance()
                .finish(1023, taskName, MessageResolver.resolve(1023, "超时", "超时"),
                        type, "1023", "定时器超时",
                        SystemClock.uptimeMillis() - startTime, limitMillis, reportDelay, false);
    }


}
