/*
 * Keeps the process-wide login session: the context, the caller's result listeners, the three
 * auth-page configs and a main-looper handler that delivers every result posted here. initSdk
 * stores the context and hands it, the CMCC helper and callback wrappers around this session to
 * the other singletons. It then queues an OAID fetch and the account fetch on executor.
 * fetchAccount posts the app's details to the server, saves the returned operator keys and limits
 * in PrefStore, starts the telecom and unicom SDKs, and posts 1022, 1023 or 1014. startStage then
 * runs a prefetch, or opens the auth page at once when the number is still cached.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.callback.AuthenticationListener;
import app.callback.InitListener;
import app.callback.OneKeyLoginListener;
import app.callback.OpenLoginAuthListener;
import app.callback.PhoneInfoListener;
import app.config.SdkConfig;
import app.helper.AuthPageConfig;
import app.helper.LoginAuthTask;
import app.helper.LoginManager;
import app.helper.LoginStatusTask;
import app.helper.NetworkSwitcher;
import app.helper.OperatorInfo;
import app.helper.PackageUtils;
import app.helper.PhoneInfoHelper;
import app.helper.ResourceHolder;
import app.helper.SdkStatsReporter;
import app.helper.StartupTracker;
import app.support.MessageResolver;
import app.support.PrefStore;

import cn.com.chinatelecom.account.api.CtAuth;

import com.chuanglan.shanyan_sdk.view.CmccLoginActivity;
import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.sdk.base.api.ToolUtils;
import com.unikuwei.mianmi.account.shield.UniAccountHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * 进程内的会话：持有上下文、各回调和授权页共享的控件，结果在主线程回调
 */
public class AuthSession {
    /**
     * Volatile so that the double-checked lock in getInstance never lets another thread see a
     * half-built session.
     */
    public static volatile AuthSession instance;
    public Context context;
    public View loginButton;
    public ViewGroup loadingView;
    /**
     * Never assigned in this class, so it must be set before initSdk, which queues both of its
     * tasks on it.
     */
    public ExecutorService executor;
    public GenAuthnHelper genAuthnHelper;
    public InitListener initCallback;
    public PhoneInfoListener preLoginCallback;
    public OpenLoginAuthListener openLoginCallback;
    public OneKeyLoginListener loginCallback;
    public AuthenticationListener tokenCallback;
    /**
     * Passed to ResourceHolder.setSlots in this order each time stage 3 starts.
     */
    public AuthPageConfig authPageConfig, pendingConfig, fallbackConfig;
    public boolean openLoginStarted;
    /**
     * Bound to the main looper, so every result posted through it reaches the listeners on the UI
     * thread, whatever thread produced it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static AuthSession getInstance() {
        if (instance == null) {
            synchronized (AuthSession.class) {
                if (instance == null) {
                    instance = new AuthSession();
                }
            }
        }
        return instance;
    }

    public static Context getContext(AuthSession session) {
        return session.context;
    }

    /**
     * 授权页上的结果：回调 loginCallback 并恢复登录按钮
     */
    public static void postLoginResult(AuthSession session, int code, String message) {
        session.handler.post(new ButtonEnabler(session, code, message));
    }

    /**
     * 初始化：把共享对象交给各单例，再在 executor 上请求账号配置，完成后回调 1022 或失败码
     */
    public void initSdk(Context context, final String appId) {
        // Stored first because fetchAccount, clearCache and ReportTask all read the context from
        // this session.
        this.context = context;
        PrefStore.putString(context, "appId", appId);
        genAuthnHelper = GenAuthnHelper.getInstance(context);
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.context = context;
        loginManager.authHelper = genAuthnHelper;
        // These wrappers carry this session; PhoneInfoHelper and SdkStatsReporter cast their
        // callback back to TokenCallback or ResultCallback and read its owner. initSdk must run
        // before either of them is used.
        loginManager.callback = new LoginCallback(this);
        LoginStatusTask.getInstance().context = context;
        PhoneInfoHelper phoneInfoHelper = PhoneInfoHelper.getInstance();
        phoneInfoHelper.context = context;
        phoneInfoHelper.authnHelper = genAuthnHelper;
        phoneInfoHelper.callback = new TokenCallback(this);
        StartupTracker.getInstance().callback = new ConnectCallback(this);
        SdkStatsReporter.getInstance().callback = new ResultCallback(this);
        ((NetworkSwitcher) NetworkSwitcher.getInstance()).listener = new SessionTagHolder(this);
        // Both tasks go to the same executor; whether the account fetch waits for the OAID fetch
        // depends on how many threads that executor has.
        executor.execute(new OaidFetcher(this, context));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because post does blocking network I/O with up to 5 s
                // connect and 5 s read timeouts.
                fetchAccount(appId);
            }
        });
    }

    /**
     * 请求账号配置并写入本地；运营商 SDK 用其中的 appId/appKey 初始化
     */
    public void fetchAccount(String appId) {
        try {
            JSONObject request = new JSONObject();
            request.put("appId", appId);
            request.put("packageName", PackageUtils.getPackageName(context));
            // The same version text is stored as sdkVersion in each reported behavior row.
            request.put("version", "2.3.5.3");
            JSONObject answer = new JSONObject(post(SdkConfig.accountInitUrlV3, request.toString()));
            JSONObject data = answer.optJSONObject("data");
            int retCode = answer.optInt("retCode", -1);
            // Success needs both parts: retCode 0 with no "data" object still sets false and takes
            // the 1023 path below.
            SdkConfig.succeeded.set(retCode == 0 && data != null);
            if (!SdkConfig.succeeded.get()) {
                // The server's retCode and retMsg go into the message, but the listener always
                // gets 1023 here.
                handler.post(new ErrorCallbackRunnable(this, 1023, MessageResolver.resolve(retCode, answer.optString("retMsg"), answer.toString())));
                return;
            }
            // optString stores "" for an absent key, so later reads of these keys cannot tell
            // absent from empty.
            for (String key : new String[]{"DID", "accountFlag", "cmccAppid", "cmccAppkey", "pstyle"}) {
                PrefStore.putString(context, key, data.optString(key));
            }
            // Defaults used when the server omits a key: cmccSwitch 1, auth-page timeout 4,
            // telecom flag 600, unicom flag 1800.
            PrefStore.putInt(context, "cmccSwitch", data.optInt("cmccSwitch", 1));
            PrefStore.putInt(context, "openLoginAuthTimeOut", data.optInt("openLoginAuthTimeOut", 4));
            PrefStore.putLong(context, "ctccPreFlag", data.optLong("ctccPreFlag", 600L));
            PrefStore.putLong(context, "cuccPreFlag", data.optLong("cuccPreFlag", 1800L));
            // LoginManager and LoginStatusTask get the same key from this one response.
            LoginManager.getInstance().aesKey = data.optString("aesKey");
            LoginStatusTask.getInstance().aesKey = data.optString("aesKey");
            CtAuth.getInstance().init(context, data.optString("ctccAppid"), data.optString("ctccAppkey"), new TraceLoggerAdapter(new ConnectCallback(this)));
            UniAccountHelper.getInstance().init(context, data.optString("cuccAppid"), data.optString("cuccAppkey"));
            // Posted only after both operator SDKs were started, so a 1022 means the stored keys
            // and the SDK setup are in place.
            handler.post(new ErrorCallbackRunnable(this, 1022, MessageResolver.resolve(1022, "初始化成功", "初始化成功")));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a timeout, a non-JSON body or a JSON error, clears the flag and
            // posts 1014 with the exception's class name.
            SdkConfig.succeeded.set(false);
            handler.post(new ErrorCallbackRunnable(this, 1014, ExceptionFormatter.formatException(e, new StringBuilder("initSdk--Exception_e="), 1014, e.getClass().getSimpleName())));
        }
    }

    /**
     * Blocks the calling thread; returns the body text for any HTTP status and throws only on I/O
     * or URL errors.
     */
    public static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // Status 400 or above reads the error stream, which may be null; the loop's null check
        // then yields "".
        InputStream in = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        // read returns -1 at end of stream; the > 0 test also stops on a 0-byte read.
        for (int n; in != null && (n = in.read(bytes)) > 0; ) {
            buffer.write(bytes, 0, n);
        }
        conn.disconnect();
        return buffer.toString("UTF-8");
    }

    /**
     * 开始一个阶段：2 = 预取号，3 = 拉起授权页（本机运营商无有效缓存时先预取号，成功后继续拉起）
     */
    public void startStage(int stage, String operator, long uptime, long wall) {
        // With no operator given, the detected one is used; the cached shortcut below is only
        // taken in that case.
        String op = operator != null ? operator : OperatorInfo.getInstance().getOperator(context);
        PhoneInfoHelper phoneInfoHelper = PhoneInfoHelper.getInstance();
        if (stage == 3) {
            SdkConfig.openLoginIdle.set(false);
            ResourceHolder.getInstance().setSlots(authPageConfig, pendingConfig, fallbackConfig);
            // Every auth page opened through the CMCC helper uses CmccLoginActivity.
            genAuthnHelper.setAuthThemeConfig(new GenAuthThemeConfig.Builder().setAuthPageActivity(CmccLoginActivity.class.getName()).build());
            // Example: operator null, detected "CTCC", timeend still ahead and all three ctcc
            // values non-empty, so the page opens without a prefetch. For "CMCC" isCached is
            // always true.
            if (operator == null && phoneInfoHelper.isCached(op)) {
                handler.post(new LoginAuthTask(LoginManager.getInstance(), true, op, uptime, wall));
                return;
            }
        }
        // Stage 2, or stage 3 without a usable cache. PhoneInfoHelper goes on to open the page
        // itself once a type-3 prefetch succeeds.
        phoneInfoHelper.prefetch(op, stage, uptime, wall);
    }

    /**
     * 授权页拉起结果：回调 openLoginCallback 并上报
     */
    public void reportOpenLoginResult(int code, String operator, int type, String subType, String status, String resDesc, String beginTime,
                                     long costTime, long stepTime, String innerCode, String innerDesc, boolean uploadNow, boolean repeat) {
        // Posted so that openLoginCallback runs on the main thread; the flags are passed on
        // unchanged to the report.
        handler.post(new ReportRunnable(this, code, resDesc, operator, type, subType, status, beginTime, costTime, stepTime, innerCode, innerDesc, uploadNow, repeat));
    }

    /**
     * 预取号凭证只用一次：拉起授权页前清除
     */
    public void clearCache() {
        // Empty values and a timeend of 0 make isCached false for both telecom and unicom.
        for (String key : new String[]{"ctcc_number", "ctcc_accessCode", "ctcc_gwAuth", "cucc_fakeMobile", "cucc_accessCode"}) {
            PrefStore.putString(context, key, "");
        }
        PrefStore.putLong(context, "timeend", 0L);
    }

    public void clearScripCache(Context context) {
        clearCache();
        // genAuthnHelper stays null until initSdk has run, hence the check; the other caches are
        // cleared either way.
        if (genAuthnHelper != null) {
            genAuthnHelper.delScrip();
        }
        ToolUtils.clearCache(context);
    }
}
