/*
 * Fetches and caches the device's number through the SDK of the given operator, racing each
 * request against a timeout task. prefetch sets the running flag, schedules the timeout on a fresh
 * timer and calls the operator. finishSuccess and finish each act only if they are the first to
 * clear that flag, and each cancels the timer. On success the result is recorded with
 * LoginManager; type 3 then opens the auth page and type 2 posts 1022 to the session. On failure
 * type 3 goes to LoginManager.loginFail, while type 2 reports the step and posts the code. The
 * session is reached through the TokenCallback that initSdk sets.
 */
package app.helper;

import android.content.Context;
import android.os.SystemClock;

import app.auth.AuthSession;
import app.auth.CallbackInvoker;
import app.auth.TokenCallback;
import app.config.SdkConfig;
import app.support.ErrorMessages;
import app.support.MessageResolver;
import app.support.PrefStore;
import app.support.TimeoutTask;
import app.support.TimerHolder;

import cn.com.chinatelecom.account.api.CtAuth;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.unikuwei.mianmi.account.shield.UniAccountHelper;

import org.json.JSONObject;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 预取号：按运营商取号并缓存，结果 1022 或失败码交给会话；type 2 = getPhoneInfo，type 3 = openLoginAuth
 */
public class PhoneInfoHelper {
    /**
     * Volatile for the double-checked lock in getInstance.
     */
    public static volatile PhoneInfoHelper instance;
    public Context context;
    public GenAuthnHelper authnHelper;
    public int mode;
    /**
     * Set by AuthSession.initSdk. The finish methods cast it to TokenCallback, so any other
     * implementation fails there with a ClassCastException.
     */
    public InfoCallback callback;
    /**
     * 超时与结果只有先到的一个生效
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    public interface InfoCallback {}

    public static PhoneInfoHelper getInstance() {
        if (instance == null) {
            synchronized (PhoneInfoHelper.class) {
                if (instance == null) {
                    instance = new PhoneInfoHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 缓存未过期且取号结果齐全；移动的凭证由其 SDK 自行缓存
     */
    public boolean isCached(String op) {
        // The CMCC SDK keeps its own credentials, so this always answers true for it, even before
        // any prefetch.
        if ("CMCC".equals(op)) {
            return true;
        }
        // timeend is a wall-clock time in ms; at or before now counts as expired, and clearCache
        // sets it to 0.
        if (PrefStore.getLong(context, "timeend", 0L) <= System.currentTimeMillis()) {
            return false;
        }
        if ("CTCC".equals(op)) {
            return MessageResolver.isNotEmpty(PrefStore.getString(context, "ctcc_number", ""))
                    && MessageResolver.isNotEmpty(PrefStore.getString(context, "ctcc_accessCode", ""))
                    && MessageResolver.isNotEmpty(PrefStore.getString(context, "ctcc_gwAuth", ""));
        }
        // Any other operator, including null, is never cached.
        return "CUCC".equals(op) && MessageResolver.isNotEmpty(PrefStore.getString(context, "cucc_fakeMobile", ""))
                && MessageResolver.isNotEmpty(PrefStore.getString(context, "cucc_accessCode", ""));
    }

    public void prefetch(final String op, final int type, final long startUptime, final long requestTime) {
        // preLoginTimeout is in seconds: 4 gives 4000 ms, used both for the timer and, cast to
        // int, as the telecom and unicom SDK timeout.
        final long timeout = SdkConfig.preLoginTimeout * 1000L;
        running.set(true);
        // Replaces the timer from any earlier prefetch before the new timeout is scheduled.
        TimerHolder.cancelTimer();
        // A daemon timer, so a pending timeout does not keep the process alive.
        TimerHolder.timer = new Timer(true);
        TimerHolder.timer.schedule(new TimeoutTask(op, type, startUptime, requestTime, timeout), timeout);
        if ("CTCC".equals(op)) {
            CtAuth.getInstance().requestPreLogin((int) timeout, new CtccPrefetchListener(this, "3", op, type, startUptime, requestTime, timeout));
        } else if ("CUCC".equals(op)) {
            UniAccountHelper.getInstance().getLoginPhone((int) timeout, new CuccPrefetchListener(this, "2", op, type, startUptime, requestTime, timeout));
        } else if ("CMCC".equals(op)) {
            authnHelper.getPhoneInfo(PrefStore.getString(context, "cmccAppid", ""), PrefStore.getString(context, "cmccAppkey", ""), new GenTokenListener() {
                @Override
                public void onGetTokenComplete(int code, JSONObject json) {
                    long elapsed = SystemClock.uptimeMillis() - startUptime;
                    // "103000" is the only CMCC result counted as success; any other resultCode
                    // takes the failure path.
                    if ("103000".equals(json.optString("resultCode"))) {
                        finishSuccess(op, MessageResolver.resolve(1022, "预取号成功", json.toString()), op, type, elapsed, requestTime, timeout, false, "预取号成功");
                    } else {
                        // The SDK's own code goes into the message text, while the code passed on
                        // is always 1023.
                        finish(1023, op, MessageResolver.resolve(code, ErrorMessages.getErrorInfo(json), json.toString()), type, json.optString("resultCode"), ErrorMessages.getErrorInfo(json), elapsed, requestTime, timeout, false);
                    }
                }
            });
        } else {
            // An unknown operator fails at once with 0 ms elapsed; finish cancels the timer that
            // was just scheduled.
            finish(1023, op, MessageResolver.resolve(1023, "未识别到运营商", "未识别到运营商"), type, "1023", "未识别到运营商", 0L, requestTime, timeout, false);
        }
    }

    public void finishSuccess(String op, String message, String bizId, int type, long elapsed, long requestTime, long timeout, boolean flag, String desc) {
        // getAndSet lets exactly one of result and timeout pass; whichever comes second returns
        // here.
        if (!running.getAndSet(false)) {
            return;
        }
        TimerHolder.cancelTimer();
        // Rebuilds the start time from the elapsed ms: at uptime 10000 with 1500 elapsed, this
        // gives 8500.
        long startUptime = SystemClock.uptimeMillis() - elapsed;
        AuthSession session = ((TokenCallback) callback).owner;
        LoginManager.getInstance().loginSuccess(1022, op, message, "", startUptime, startUptime, requestTime);
        if (type == 3) {
            // A type-3 request continues straight to the auth page; its success is not posted to
            // the preLogin listener.
            session.handler.post(new LoginAuthTask(LoginManager.getInstance(), true, op, startUptime, requestTime));
        } else {
            session.handler.post(new CallbackInvoker(session, 1022, message));
        }
    }

    public void finish(int code, String op, String message, int type, String innerCode, String innerDesc, long elapsed, long requestTime, long timeout, boolean flag) {
        if (!running.getAndSet(false)) {
            return;
        }
        TimerHolder.cancelTimer();
        long startUptime = SystemClock.uptimeMillis() - elapsed;
        AuthSession session = ((TokenCallback) callback).owner;
        // Type-3 failures go only to loginFail; this method posts no callback for them.
        if (type == 3) {
            LoginManager.getInstance().loginFail(code, op, message, 3, innerCode, innerDesc, startUptime, startUptime, requestTime);
        } else {
            ReportExecutor reportExecutor = ReportExecutor.getInstance();
            // Type-2 failures are stored with sub-type "2" and status "0", the request time as
            // beginTime, and both time fields set to the elapsed ms.
            reportExecutor.executor.execute(reportExecutor.new ReportTask(op, false, type, "2", requestTime + "", elapsed, elapsed, "0", code, message, innerCode, innerDesc, false));
            session.handler.post(new CallbackInvoker(session, code, message));
        }
    }
}
