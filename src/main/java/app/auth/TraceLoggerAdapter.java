package app.auth;

import cn.com.chinatelecom.account.api.TraceLogger;

import app.support.LogUtil;

public class TraceLoggerAdapter implements TraceLogger {
    private static final String TAG = "ProcessShanYanLogger";

    /**
     * The argument is not kept; every level is written through LogUtil.logDebug.
     */
    public TraceLoggerAdapter(ConnectCallback paramProcessShanYanTask) {
    }

    @Override
    public void debug(String paramString1, String paramString2) {
        LogUtil.logDebug(TAG, new Object[]{"debug s", paramString1, "s1", paramString2});
    }

    @Override
    public void info(String paramString1, String paramString2) {
        LogUtil.logDebug(TAG, new Object[]{"info s", paramString1, "s1", paramString2});
    }

    @Override
    public void warn(String paramString1, String paramString2, Throwable paramThrowable) {
        // Warnings also go to debug level, with the throwable added as one more value.
        LogUtil.logDebug(TAG, new Object[]{"warn s", paramString1, "s1", paramString2, "throwable", paramThrowable});
    }
}
