/*
 * Reports the result of an initialization stage. record reads SdkConfig.succeeded, gets the
 * operator through the callback's owner context, and queues a ReportTask on ReportExecutor's
 * executor. callback must be set to a ConnectCallback before record runs, or the cast fails.
 */
package app.helper;

import android.os.SystemClock;

import app.auth.ConnectCallback;
import app.config.SdkConfig;

/**
 * 记录初始化阶段的结果与耗时
 */
public class StartupTracker {
    public static volatile StartupTracker instance;
    public StartupCallback callback;

    public interface StartupCallback {}

    public static StartupTracker getInstance() {
        if (instance == null) {
            synchronized (StartupTracker.class) {
                if (instance == null) {
                    instance = new StartupTracker();
                }
            }
        }
        return instance;
    }

    public void record(int stage, long uptime, long wall) {
        boolean succeeded = SdkConfig.succeeded.get();
        String operator = OperatorInfo.getInstance().getOperator(((ConnectCallback) callback).owner.context);
        // Elapsed uptime since the stage began: an uptime of 1000 read at 1250 gives 250, which is
        // passed to the task twice. Success picks 1022 and its text, failure picks 1023 and its
        // text.
        long costTime = SystemClock.uptimeMillis() - uptime;
        ReportExecutor reportExecutor = ReportExecutor.getInstance();
        reportExecutor.executor.execute(reportExecutor.new ReportTask(operator, false, stage, "1", wall + "", costTime, costTime,
                succeeded ? "1" : "0", succeeded ? 1022 : 1023, succeeded ? "初始化成功" : "初始化失败", succeeded ? "1022" : "1023", succeeded ? "初始化成功" : "初始化失败", false));
    }
}
