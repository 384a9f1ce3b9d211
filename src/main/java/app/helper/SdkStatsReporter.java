/*
 * Checks the local number through the CMCC SDK's mobileAuth, using the CMCC app id and key saved
 * by fetchAccount, and runs the call on the caller's executor. The result goes to the session's
 * tokenCallback on the main thread, once: 2000 with a token object on success, otherwise 2003 with
 * the operator's error. The session comes from the ResultCallback that AuthSession.initSdk sets.
 */
package app.helper;

import app.auth.AuthSession;
import app.auth.ResultCallback;
import app.support.ErrorMessages;
import app.support.MessageResolver;
import app.support.PrefStore;

import com.cmic.gen.sdk.auth.GenTokenListener;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;

/**
 * 本机号校验：成功回调 2000 与 {"token":…}，失败回调运营商的错误
 */
public class SdkStatsReporter {
    public static volatile SdkStatsReporter instance;
    /**
     * Set by initSdk and cast to ResultCallback in report, so report must not run before initSdk.
     */
    public StatsCallback callback;

    public interface StatsCallback {}

    public static SdkStatsReporter getInstance() {
        if (instance == null) {
            synchronized (SdkStatsReporter.class) {
                if (instance == null) {
                    instance = new SdkStatsReporter();
                }
            }
        }
        return instance;
    }

    public void report(ExecutorService executor, final long startUptime, final long startTime) {
        // The session is read on the caller's thread before the task is queued.
        final AuthSession session = ((ResultCallback) callback).owner;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                session.genAuthnHelper.mobileAuth(PrefStore.getString(session.context, "cmccAppid", ""), PrefStore.getString(session.context, "cmccAppkey", ""), new GenTokenListener() {
                    @Override
                    public void onGetTokenComplete(int code, JSONObject json) {
                        // Starts as failure; only resultCode "103000" changes it to 2000 with the
                        // token.
                        int resultCode = 2003;
                        String message = MessageResolver.resolve(code, ErrorMessages.getErrorInfo(json), json.toString());
                        if ("103000".equals(json.optString("resultCode"))) {
                            resultCode = 2000;
                            // quote escapes the token: token abc gives {"token":"abc"}, and a
                            // missing token gives an empty string.
                            message = "{\"token\":" + JSONObject.quote(json.optString("token")) + "}";
                        }
                        final int result = resultCode;
                        final String resultMessage = message;
                        session.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Delivered at most once: the listener is cleared after use, and
                                // with no listener the result is dropped.
                                if (session.tokenCallback != null) {
                                    session.tokenCallback.onResult(result, resultMessage);
                                    session.tokenCallback = null;
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
