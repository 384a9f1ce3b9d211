/*
 * TraceLogger implementation that sends debug, info and warn messages to LogUtil.logDebug under
 * one fixed tag, as labelled pairs in an Object array.
 */
package app.auth;

import cn.com.chinatelecom.account.api.TraceLogger;

import app.support.LogUtil;

public class TraceLoggerAdapter implements TraceLogger {
    private static final String TAG = "ProcessShanYanLogger";

    public TraceLoggerAdapter(ConnectCallback callback) {
    }

    @Override
    public void debug(String tag, String msg) {
        LogUtil.logDebug(TAG, new Object[]{"debug s", tag, "s1", msg});
    }

    @Override
    public void info(String tag, String msg) {
        LogUtil.logDebug(TAG, new Object[]{"info s", tag, "s1", msg});
    }

    @Override
    public void warn(String tag, String msg, Throwable throwable) {
        // The throwable is added as a trailing pair, and all three levels log at debug.
        LogUtil.logDebug(TAG, new Object[]{"warn s", tag, "s1", msg, "throwable", throwable});
    }
}
