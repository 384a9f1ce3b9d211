/*
 * Base for the login tests: each one runs under Robolectric with BackendServer, AccountInitServer
 * and ReportServer listening on the loopback, a SIM set through the TelephonyManager shadow, and
 * the library's static state reset. startWorld points SdkConfig and g_2 at the servers and clears
 * singletons and flags, by assignment or reflection. stopWorld stops the servers and unwinds any
 * ActivityRedirectInstrumentation wrappers. Tests call sim, registerApp and init before opening
 * pages, and read results through Answer, which pumps the main looper until they arrive.
 */
package com.qiniu.qlogin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qiniu.qlogin_core.ConfigKt;
import com.qiniu.qlogin_core.QCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.auth.AuthSession;
import app.config.SdkConfig;
import app.helper.LoginManager;
import app.helper.LoginStatusTask;
import app.helper.OperatorInfo;
import app.helper.PhoneInfoHelper;
import app.helper.ResourceHolder;
import app.storage.DatabaseFactory;
import app.support.AuthPageThrottle;
import app.support.ResourceLookup;
import cn.com.chinatelecom.account.api.e.g_2;
import login.hook.ActivityRedirectInstrumentation;
import login.hook.OneKeyLoginManager;
import stubs.server.AccountInitServer;
import stubs.server.BackendServer;
import stubs.server.ReportServer;

/**
 * An app under Robolectric with the three server stand-ins on 127.0.0.1, a SIM it sets, and
 * the process-wide singletons of the library started afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
    /**
     * Each test instance gets fresh servers, started in startWorld and stopped in stopWorld.
     */
    public final BackendServer backend = new BackendServer();
    public final AccountInitServer accountInit = new AccountInitServer();
    public final ReportServer report = new ReportServer();
    public Application app;

    @Before
    public void startWorld() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend.start();
        backend.useAsProxy();
        accountInit.start();
        report.start();
        // The account-init and report addresses are pointed at the servers started above, so those
        // requests reach them.
        SdkConfig.accountInitUrlV3 = accountInit.url();
        g_2.url = report.url();
        // The phone-state permission is granted so that reads of the SIM values set by sim are
        // permitted.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        // QAuth keeps its manager in a static field across tests, so its initialized flag, current
        // login and last init time are reset by reflection, and both providers' SdkInfo is
        // cleared.
        Object inner = innerManager();
        set(inner, "initialized", false);
        set(inner, "currentOneKeyLogin", null);
        set(inner, "lastInitTime", 0L);
        ((OneKeyLoginManager) inner).getChuanglanLogin().setSdkInfo(null);
        ((OneKeyLoginManager) inner).getCmccLogin().setSdkInfo(null);
        // Each singleton is dropped so that sessions, callbacks or storage made by an earlier test
        // cannot reach this one.
        AuthSession.instance = null;
        LoginManager.instance = null;
        LoginStatusTask.instance = null;
        PhoneInfoHelper.instance = null;
        ResourceLookup.instance = null;
        ResourceHolder.instance = null;
        DatabaseFactory.instance = null;
        OperatorInfo.operatorName = null;
        // The throttle and open gates start open, and the pre-login timeout is 4, matching
        // openLoginAuthTimeOut in registerApp.
        AuthPageThrottle.lastPassTime = 0;
        SdkConfig.openLoginIdle.set(true);
        SdkConfig.authPageShown = false;
        SdkConfig.preLoginTimeout = 4;
        // The UI config and the close and checkbox hooks are cleared so that one test's config
        // does not shape the next test's pages.
        QAuth.setUIConfig(null);
        ConfigKt.setCloseActivityCall(null);
        ConfigKt.setSetPrivacyCheckBoxCall(null);
    }

    @After
    public void stopWorld() throws Exception {
        backend.stop();
        accountInit.stop();
        report.stop();
        // The process instrumentation may be wrapped in ActivityRedirectInstrumentation, possibly
        // more than once; each layer is peeled back to its baseInstrumentation so the next test
        // starts with the plain one.
        Field field = Class.forName("android.app.ActivityThread").getDeclaredField("mInstrumentation");
        field.setAccessible(true);
        Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
        while (field.get(thread) instanceof ActivityRedirectInstrumentation) {
            field.set(thread, ((ActivityRedirectInstrumentation) field.get(thread)).baseInstrumentation);
        }
    }

    /** The SIM the carrier SDKs read: operator code (46000, 46001, 46003 ...) and number. */
    public void sim(String operator, String number) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setLine1Number(number);
    }

    /** Registers an app with both servers: both providers listed, {@code current} chosen. */
    public void registerApp(String appId, String secret, String current) throws Exception {
        // The backend lists both providers with prefixed ids, for example sy_app1 and cm_app1 for
        // app1, and marks only the one named by current.
        backend.register(appId, secret, Arrays.asList(
                new BackendServer.Provider("chuanglan", "sy_" + appId, "sy_key", "chuanglan".equals(current)),
                new BackendServer.Provider("cmcc", "cm_" + appId, "cm_key", "cmcc".equals(current))));
        // Settings are stored under the chuanglan id, for example sy_app1; aesKey is built from
        // the secret, giving aes-secret1, and pstyle 0 and accountFlag 0 are the values some tests
        // later overwrite in PrefStore.
        JSONObject settings = new JSONObject()
                .put("accountFlag", "0").put("aesKey", "aes-" + secret)
                .put("cmccAppid", "cm_" + appId).put("cmccAppkey", "cm_key").put("cmccSwitch", 1)
                .put("ctccAppid", "ct_" + appId).put("ctccAppkey", "ct_key")
                .put("cuccAppid", "cu_" + appId).put("cuccAppkey", "cu_key")
                .put("openLoginAuthTimeOut", 4).put("ctccPreFlag", 600).put("cuccPreFlag", 1800).put("pstyle", "0");
        accountInit.register("sy_" + appId, settings);
    }

    /** QAuth.init, then waits until the providers are initialised. */
    public void init(String appId, String secret) throws Exception {
        QAuth.init(app, appId, secret);
        Object inner = innerManager();
        // The looper is pumped until the inner manager's initialized flag is true, since results
        // arrive on the main looper.
        pump(() -> Boolean.TRUE.equals(get(inner, "initialized")));
    }

    /** Runs the main looper (where results are delivered) until the condition holds. */
    public static void pump(BooleanSupplier until) {
        // A 15 second wall-clock limit, checked on each pass, turns a result that never comes into
        // a timed out failure instead of a hang; the 10 ms sleep lets server threads run between
        // idles.
        long end = System.currentTimeMillis() + 15000;
        while (!until.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the page the library last asked for, as the process's instrumentation creates it. */
    public Activity startedPage() throws Exception {
        // The page intent is taken from the application's shadow and built through the current
        // instrumentation, so any wrapping instrumentation takes part as it would in a running
        // process.
        pump(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Field field = Class.forName("android.app.ActivityThread").getDeclaredField("mInstrumentation");
        field.setAccessible(true);
        Instrumentation instrumentation = (Instrumentation) field.get(Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null));
        Activity page = instrumentation.newActivity(app.getClassLoader(), intent.getComponent().getClassName(), intent);
        // setup runs create through resume, then the looper is idled so that work the page posted
        // while starting has run before it is returned.
        ActivityController.of(page, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** What a QAuth call answered: "ok:<data>" or "<code>:<message>". */
    public static class Answer<T> implements QCallback<T> {
        /**
         * volatile so that a write made on another thread is seen by await's polling loop.
         */
        public volatile String result;

        @Override
        public void onSuccess(T data) {
            result = "ok:" + data;
        }

        @Override
        public void onError(int code, String msg) {
            result = code + ":" + msg;
        }

        /**
         * Waits up to pump's limit for either callback; the ok: or code: prefix keeps success and
         * failure apart.
         */
        public String await() {
            pump(() -> result != null);
            return result;
        }
    }

    public static Object innerManager() throws Exception {
        // loginInner is static, so null is passed as the target.
        Field field = QAuth.class.getDeclaredField("loginInner");
        field.setAccessible(true);
        return field.get(null);
    }

    public static Object get(Object target, String name) {
        try {
            // Only fields declared on the object's own class are found; a failure is rethrown
            // unchecked so that get can be used inside pump's lambdas.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) throws Exception {
        // Unlike get, this throws checked exceptions, and its callers declare them.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
