/*
 * These tests drive QAuth with the backend naming the embedded provider ("chuanglan") as current.
 * They check what init stores in PrefStore and how preMobile caches each carrier's prefetch, with
 * its expiry time. They also cover the error codes each carrier gives when there is no number, the
 * prefetch timeout, cache clearing, and debug logging in three SDKs. The backend and the
 * account-init server come from LoginTestBase, and PrefStore is read back with "" as the default
 * for missing keys.
 */
package com.qiniu.qlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sdk.base.module.manager.SDKManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import app.helper.LoginManager;
import app.helper.LoginStatusTask;
import app.helper.PhoneInfoHelper;
import app.support.PrefStore;
import stubs.server.BackendServer;

/** The embedded provider ("chuanglan" current) as an app calls it through QAuth. */
public class QAuthEmbeddedTest extends LoginTestBase {

    /**
     * Lists only the embedded provider at the backend (so the carrier results are its own), and
     * with {@code withSettings} its settings at the account-init server.
     */
    private void embeddedOnly(String appId, String secret, boolean withSettings) throws Exception {
        // Without settings, the account-init server does not know the app, which is how
        // failedInitReachesTheNextCallAsErrorCode gets code 1001.
        if (withSettings) {
            registerApp(appId, secret, "chuanglan");
        }
        // The embedded provider's id is "sy_" plus the app id: "app1" becomes "sy_app1".
        backend.register(appId, secret, Collections.singletonList(
                new BackendServer.Provider("chuanglan", "sy_" + appId, "sy_key", true)));
    }

    private String preMobile() {
        Answer<Void> answer = new Answer<>();
        QAuth.preMobile(answer);
        return answer.await();
    }

    private String pref(String key) {
        return PrefStore.getString(app, key, "");
    }

    @Test
    public void initStoresTheAccountSettings() throws Exception {
        registerApp("app1", "secret1", "chuanglan");
        sim("46001", "18612345678");
        init("app1", "secret1");
        // The first account-init request is JSON that carries the embedded provider's app id and
        // the host package name.
        JSONObject request = new JSONObject(accountInit.requests().get(0));
        assertEquals("sy_app1", request.getString("appId"));
        assertEquals(app.getPackageName(), request.getString("packageName"));
        assertEquals("cm_app1", pref("cmccAppid"));
        assertEquals("cm_key", pref("cmccAppkey"));
        assertFalse(pref("DID").isEmpty());
        // 1800 is in seconds. preMobileCachesEachCarrierPrefetch finds the CUCC prefetch expiring
        // about 1800_000 ms after the call.
        assertEquals(1800L, PrefStore.getLong(app, "cuccPreFlag", 0L));
        // The key is the app secret with "aes-" in front, and both singletons hold the same value.
        assertEquals("aes-secret1", LoginManager.getInstance().aesKey);
        assertEquals("aes-secret1", LoginStatusTask.getInstance().aesKey);
    }

    @Test
    public void failedInitReachesTheNextCallAsItsCode() throws Exception {
        embeddedOnly("app2", "secret2", false);
        sim("46001", "18612345678");
        // QAuth.init reports nothing itself. Its failure surfaces as the code of the next
        // preMobile: 1001 from the account-init server, then 1014 once that server is stopped.
        QAuth.init(app, "app2", "secret2");
        // not registered with the account-init server: its retCode
        assertTrue(preMobile().startsWith("1001:"));
        // the account-init server down
        accountInit.stop();
        assertTrue(preMobile().startsWith("1014:"));
    }

    @Test
    public void preMobileCachesEachCarrierPrefetch() throws Exception {
        registerApp("app1", "secret1", "chuanglan");
        sim("46001", "18612345678");
        init("app1", "secret1");
        long now = System.currentTimeMillis();
        // A CUCC prefetch stores the masked number and an access code made of a "2" followed by 32
        // hex characters. The expiry time "timeend" is set about 1800 s ahead; the upper bound of
        // 1900 s leaves room for test run time.
        assertEquals("ok:null", preMobile());
        assertEquals("186****5678", pref("cucc_fakeMobile"));
        assertTrue(pref("cucc_accessCode").matches("2[0-9a-f]{32}"));
        long timeend = PrefStore.getLong(app, "timeend", 0L);
        assertTrue(timeend >= now + 1800_000L && timeend < now + 1900_000L);

        // A CTCC prefetch stores number, accessCode and gwAuth, and expires about 600 s ahead.
        // CtAuth gives a bare 32-hex access code, so the leading "3" is added after its result
        // comes back.
        sim("46003", "13312345678");
        now = System.currentTimeMillis();
        assertEquals("ok:null", preMobile());
        assertEquals("133****5678", pref("ctcc_number"));
        assertTrue(pref("ctcc_accessCode").matches("3[0-9a-f]{32}"));
        assertTrue(pref("ctcc_gwAuth").matches("[0-9a-f]{32}"));
        timeend = PrefStore.getLong(app, "timeend", 0L);
        assertTrue(timeend >= now + 600_000L && timeend < now + 700_000L);

        // CMCC keeps its number in its own SDK
        sim("46000", "13812345678");
        assertEquals("ok:null", preMobile());
    }

    @Test
    public void preMobileGivesTheCarrierOrSimError() throws Exception {
        embeddedOnly("app1", "secret1", true);
        sim("46001", "18612345678");
        init("app1", "secret1");
        // With an operator but no number, each carrier fails with its own code. CUCC gives 2, CTCC
        // gives -8002 (CtAuth's "未检测到SIM卡"), and CMCC gives 200010. No operator at all gives 1023.
        sim("46001", "");
        assertTrue(preMobile().startsWith("2:"));
        sim("46003", "");
        assertTrue(preMobile().startsWith("-8002:"));
        sim("46000", "");
        assertTrue(preMobile().startsWith("200010:"));
        sim("", "");
        String noSim = preMobile();
        assertTrue(noSim, noSim.startsWith("1023:") && noSim.contains("未识别到运营商"));
    }

    @Test
    public void carrierTimeoutGives1023OnceAfterTheSetTimeout() throws Exception {
        registerApp("app1", "secret1", "chuanglan");
        sim("46001", "18612345678");
        init("app1", "secret1");
        // The timeout is 1 s. Idling first clears the main-thread work left from init, so the step
        // loop below starts with preMobile's own tasks.
        QAuth.setTimeOutForPreLogin(1);
        shadowOf(Looper.getMainLooper()).idle();
        Answer<Void> answer = new Answer<>();
        QAuth.preMobile(answer);
        PhoneInfoHelper helper = PhoneInfoHelper.getInstance();
        // run the call up to the carrier request; the carrier's answer stays queued
        while (!helper.running.get()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        long start = System.currentTimeMillis();
        while (helper.running.get()) {
            assertTrue("no timeout", System.currentTimeMillis() - start < 5000);
            Thread.sleep(10);
        }
        long elapsed = System.currentTimeMillis() - start;
        // For a 1 s timeout the window runs from 900 to 3500 ms. The loop above fails after 5000
        // ms if running never clears.
        assertTrue("timeout " + elapsed, elapsed >= 900 && elapsed < 3500);
        // the late carrier answer is dropped
        String result = answer.await();
        assertTrue(result, result.startsWith("1023:") && result.contains("超时"));
        // The timed-out prefetch is not recorded as a successful prefetch.
        assertFalse(PrefStore.getBoolean(app, "preResult", false));
    }

    @Test
    public void mobileAuthGivesTheNumberCheckToken() throws Exception {
        registerApp("app1", "secret1", "chuanglan");
        // A CUCC operator with no number gives 200010. The same SIM with a number then gives a
        // token.
        sim("46001", "");
        init("app1", "secret1");
        Answer<String> noNumber = new Answer<>();
        QAuth.mobileAuth(noNumber);
        assertTrue(noNumber.await().startsWith("200010:"));
        sim("46001", "18612345678");
        Answer<String> answer = new Answer<>();
        QAuth.mobileAuth(answer);
        assertTrue(answer.await().matches("ok:[0-9a-f]{32}"));
    }

    @Test
    public void operatorTypeFollowsTheSim() throws Exception {
        registerApp("app1", "secret1", "chuanglan");
        sim("46000", "13812345678");
        init("app1", "secret1");
        assertEquals("CMCC", QAuth.getOperatorType(app));
        sim("46001", "18612345678");
        assertEquals("CUCC", QAuth.getOperatorType(app));
        sim("46003", "13312345678");
        assertEquals("CTCC", QAuth.getOperatorType(app));
        sim("", "");
        // With no SIM, this provider spells the answer "Unknown_Operator".
        assertEquals("Unknown_Operator", QAuth.getOperatorType(app));
    }

    @Test
    public void clearScripCacheDropsThePrefetch() throws Exception {
        registerApp("app1", "secret1", "chuanglan");
        sim("46001", "18612345678");
        init("app1", "secret1");
        preMobile();
        String accessCode = pref("cucc_accessCode");
        QAuth.clearScripCache(app);
        assertEquals("", pref("cucc_accessCode"));
        // The default of -1 means that reading 0 proves clearScripCache wrote timeend, and did not
        // just leave it missing.
        assertEquals(0L, PrefStore.getLong(app, "timeend", -1L));
        // the carrier SDK's own cache is gone too: a fresh access code
        preMobile();
        // A different access code shows the prefetch went to the carrier again, not to its cache.
        assertNotEquals(accessCode, pref("cucc_accessCode"));
    }

    @Test
    public void setDebugSwitchesLogging() throws Exception {
        registerApp("app1", "secret1", "chuanglan");
        sim("46001", "18612345678");
        init("app1", "secret1");
        try {
            QAuth.setDebug(true);
            ShadowLog.clear();
            preMobile();
            assertTrue(SDKManager.debug);
            assertFalse(ShadowLog.getLogsForTag("ProcessShanYanLogger").isEmpty());
            assertFalse(ShadowLog.getLogsForTag("GenAuthnHelper").isEmpty());
            assertFalse(ShadowLog.getLogsForTag("UniAccountHelper").isEmpty());
        } finally {
            QAuth.setDebug(false);
        }
        // After debug is switched off, the same call leaves no lines under any of the three tags
        // and SDKManager.debug is false.
        ShadowLog.clear();
        preMobile();
        assertFalse(SDKManager.debug);
        assertTrue(ShadowLog.getLogsForTag("ProcessShanYanLogger").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("GenAuthnHelper").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("UniAccountHelper").isEmpty());
    }
}
