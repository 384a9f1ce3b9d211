package app.support;

import android.os.SystemClock;

import java.util.TimerTask;

import app.helper.PhoneInfoHelper;

/** 定时器自定义
 *
 */
public class TimeoutTask extends TimerTask {
    public final String operator;
    public final long requestTime;
    public final long startUptime;
    public final long timeout;
    public final int type;

    public TimeoutTask(String operator, int type, long startUptime, long requestTime, long timeout) {
        this.operator = operator;
        this.type = type;
        this.startUptime = startUptime;
        this.requestTime = requestTime;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        // Elapsed time is measured with uptimeMillis, so startUptime must come from
        // SystemClock.uptimeMillis as well. The report also passes requestTime and timeout.
        PhoneInfoHelper.getInstance()
                .finish(1023, operator, MessageResolver.resolve(1023, "超时", "超时"),
                        type, "1023", "定时器超时",
                        SystemClock.uptimeMillis() - startUptime, requestTime, timeout, false);
    }


}
