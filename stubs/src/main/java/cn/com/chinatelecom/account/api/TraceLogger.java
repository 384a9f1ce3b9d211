// Stand-in for the CTCC number-login SDK's trace logger interface (not the real SDK): the app's sink
// for the SDK's log lines.
package cn.com.chinatelecom.account.api;

public interface TraceLogger {
    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg, Throwable throwable);
}
