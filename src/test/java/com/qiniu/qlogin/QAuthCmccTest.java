/*
 * These tests drive QAuth the way an app would, with the backend from LoginTestBase naming "cmcc"
 * as the current provider, a simulated SIM set by sim(), and Robolectric activities. Each test
 * registers the app, sets the SIM and calls init, either through ready() or step by step. It then
 * makes one QAuth call and blocks on an Answer, whose result reads "ok:<data>" on success or
 * "<code>:<message>" on failure. The login-page tests open the page with open(), click its views
 * through click(), and check its views, its window, toasts and the answer. QAuth.setUIConfig and
 * QAuth.setDebug change process-wide state, so a test that changes them puts them back.
 */
package com.qiniu.qlogin;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qiniu.qloin_cmcc.QCmccActivity;
import com.qiniu.qlogin_core.QUIConfig;
import com.qiniu.qlogin_core.inner.QLogUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import login.hook.ActivityRedirectInstrumentation;
import login.hook.OneKeyLoginManager;
import stubs.server.BackendServer;

/** QAuth as an app calls it, with the backend naming the "cmcc" provider as current. */
public class QAuthCmccTest extends LoginTestBase {
    /**
     * A success answer that carries a token, for example "ok:" followed by 32 characters from
     * 0-9a-f.
     */
    private static final String TOKEN = "ok:[0-9a-f]{32}";
    /**
     * JUnit 4 creates a new test instance for each test, so every test starts with an unanswered
     * Answer. open() gives this Answer to openLoginAuth, and the page tests read it.
     */
    private final Answer<String> answer = new Answer<>();

    /**
     * Registration must come before init, because init fetches the provider list from the backend.
     * initFetchesProvidersAndChoosesCmcc checks that exactly one request was made. SIM "46000" is
     * a CMCC operator code.
     */
    private void ready() throws Exception {
        registerApp("app1", "secret1", "cmcc");
        sim("46000", "13812345678");
        init("app1", "secret1");
    }

    /**
     * Pass null to get the library's default page. The config is set before openLoginAuth so the
     * page is built with it. assertSame on the class makes the test fail if the library picks any
     * page other than QCmccActivity.
     */
    private QCmccActivity open(QUIConfig config) throws Exception {
        ready();
        QAuth.setUIConfig(config);
        QAuth.openLoginAuth(Robolectric.buildActivity(Activity.class).setup().get(), answer);
        Activity page = startedPage();
        assertSame(QCmccActivity.class, page.getClass());
        return (QCmccActivity) page;
    }

    /**
     * Idling the main looper runs whatever the click posted, such as a toast or an answer
     * callback, before the caller asserts.
     */
    private static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Each call uses its own Answer, so a test can call it several times in a row.
     */
    private static String mobileAuth() {
        Answer<String> token = new Answer<>();
        QAuth.mobileAuth(token);
        return token.await();
    }

    @Test
    public void initFetchesProvidersAndChoosesCmcc() throws Exception {
        ready();
        OneKeyLoginManager manager = (OneKeyLoginManager) innerManager();
        assertEquals(1, backend.requestCount());
        // One backend answer configures both providers. The app id "app1" becomes "cm_app1" for
        // CMCC and "sy_app1" for the other provider.
        assertEquals("cm_app1", manager.getCmccLogin().getSdkInfo().getApp_id());
        assertEquals("sy_app1", manager.getChuanglanLogin().getSdkInfo().getApp_id());
        assertSame(manager.getCmccLogin(), manager.getCurrentLogin());
        assertEquals("cmcc", OneKeyLoginManager.currentProvider);
        // ActivityThread's private mInstrumentation field is read by reflection to prove that init
        // installed ActivityRedirectInstrumentation in place of the system's instrumentation.
        java.lang.reflect.Field field = Class.forName("android.app.ActivityThread").getDeclaredField("mInstrumentation");
        field.setAccessible(true);
        Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
        assertTrue(field.get(thread) instanceof ActivityRedirectInstrumentation);
    }

    @Test
    public void unknownAppOrWrongKeyReachesTheNextCallAsErrorCode() throws Exception {
        // The app is not registered yet, so the first preMobile fails as an unknown app. Its code
        // is the backend's code plus 20000000.
        sim("46000", "13812345678");
        QAuth.init(app, "app1", "wrong");
        Answer<Void> unknown = new Answer<>();
        QAuth.preMobile(unknown);
        // The answer text is passed as the assertion message, so a failure shows what actually
        // came back.
        assertTrue(unknown.await(), unknown.result.startsWith((20000000 + BackendServer.CODE_UNKNOWN_APP) + ":"));
        // Once the app is registered, the next preMobile reaches the backend again. This time the
        // app is found but the signature made with "wrong" is rejected, which gives CODE_BAD_SIGN
        // plus 20000000.
        registerApp("app1", "secret1", "cmcc");
        Answer<Void> badSign = new Answer<>();
        QAuth.preMobile(badSign);
        assertTrue(badSign.await(), badSign.result.startsWith((20000000 + BackendServer.CODE_BAD_SIGN) + ":"));
    }

    @Test
    public void preMobileSucceeds() throws Exception {
        ready();
        Answer<Void> prefetch = new Answer<>();
        QAuth.preMobile(prefetch);
        // "ok:null" is a success that carries no data.
        assertEquals("ok:null", prefetch.await());
    }

    @Test
    public void preMobileWithoutSimGivesTheSdkCode() throws Exception {
        registerApp("app1", "secret1", "cmcc");
        init("app1", "secret1");
        Answer<Void> prefetch = new Answer<>();
        QAuth.preMobile(prefetch);
        assertTrue(prefetch.await(), prefetch.result.startsWith("200010:"));
    }

    @Test
    public void loginPageShowsNumberAndLogsInOnceAgreed() throws Exception {
        QCmccActivity page = open(null);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        // The masked number keeps the first three and last four digits: 13812345678 becomes
        // 138****5678.
        assertEquals("138****5678", text(page, R.id.qn_tv_per_code));
        assertTrue(text(page, R.id.qn_tv_privacy_text).contains("《中国移动认证服务条款》"));
        assertEquals("中国移动提供认证服务", text(page, R.id.qn_tv_identify_tip));

        // The privacy box starts unticked, so pressing login only shows the default toast and
        // leaves the answer unset.
        click(page, R.id.qn_btn_one_key_login);
        assertEquals("请同意隐私协议", ShadowToast.getTextOfLatestToast());
        assertNull(answer.result);

        // setPrivacyCheckBoxValue reaches the page that is already open and ticks its box.
        QAuth.setPrivacyCheckBoxValue(true);
        assertTrue(((CheckBox) page.findViewById(R.id.qn_checkbox_privacy_status)).isChecked());
        click(page, R.id.qn_btn_one_key_login);
        assertTrue(answer.await(), answer.result.matches(TOKEN));
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginPageFollowsUIConfig() throws Exception {
        QUIConfig.LoginPage loginPage = new QUIConfig.LoginPage();
        loginPage.setVerticalActivity(false);
        loginPage.setCheckTipText("请先勾选");
        QUIConfig.StatusBarConfig statusBar = new QUIConfig.StatusBarConfig();
        statusBar.setStatusBarColor(Color.RED);
        loginPage.setStatusBarConfig(statusBar);
        QUIConfig.DialogStyleConfig dialog = new QUIConfig.DialogStyleConfig();
        dialog.setDialogWidth(320);
        dialog.setDialogHeight(240);
        loginPage.setDialogStyleConfig(dialog);
        QUIConfig config = new QUIConfig();
        config.setLoginPage(loginPage);

        QCmccActivity page = open(config);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(Color.RED, page.getWindow().getStatusBarColor());
        float density = page.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams attributes = page.getWindow().getAttributes();
        // The dialog size is given in dp and converted to pixels with rounding. At a density of
        // 1.5, 320 * 1.5 + 0.5 = 480.5, which truncates to 480.
        assertEquals((int) (320 * density + 0.5f), attributes.width);
        assertEquals((int) (240 * density + 0.5f), attributes.height);
        click(page, R.id.qn_btn_one_key_login);
        // The custom check tip replaces the default toast text.
        assertEquals("请先勾选", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyAlertIsShownBeforeLogin() throws Exception {
        QUIConfig.LoginPage loginPage = new QUIConfig.LoginPage();
        // The builder receives the page's activity and must return the dialog it showed. The test
        // then finds that dialog as the latest one.
        loginPage.setPrivacyAlertDialogBuilder(activity -> {
            Dialog alert = new Dialog(activity);
            alert.show();
            return alert;
        });
        QUIConfig config = new QUIConfig();
        config.setLoginPage(loginPage);
        QCmccActivity page = open(config);

        // With the box unticked and a builder set, pressing login shows the alert and no toast,
        // and the login waits.
        click(page, R.id.qn_btn_one_key_login);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertNull(answer.result);
        // The order matters: the box is ticked before the dialog is dismissed. The dismissal then
        // carries the login on to a token without a second click.
        QAuth.setPrivacyCheckBoxValue(true);
        alert.dismiss();
        assertTrue(answer.await(), answer.result.matches(TOKEN));
    }

    @Test
    public void backCancelsWithTheSdkCode() throws Exception {
        QCmccActivity page = open(null);
        // The back arrow cancels with 200020 and finishes the page. closeAuthActivity gives the
        // same result.
        click(page, R.id.qn_iv_navigationbar_back);
        assertTrue(answer.await(), answer.result.startsWith("200020:"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeAuthActivityClosesTheOpenPage() throws Exception {
        QCmccActivity page = open(null);
        QAuth.closeAuthActivity();
        assertTrue(page.isFinishing());
        assertTrue(answer.await(), answer.result.startsWith("200020:"));
    }

    @Test
    public void mobileAuthGivesToken() throws Exception {
        ready();
        assertTrue(mobileAuth().matches(TOKEN));
    }

    @Test
    public void operatorTypeFollowsTheSim() throws Exception {
        // The backend is registered directly here. Before init, getOperatorType answers with an
        // empty string.
        backend.register("app1", "secret1", Collections.singletonList(
                new BackendServer.Provider("cmcc", "cm_app1", "cm_key", true)));
        assertEquals("", QAuth.getOperatorType(app));
        init("app1", "secret1");
        // Each row pairs a SIM operator code with the expected answer. 46099 matches no carrier
        // and gives UNKNOWN_OPERATOR. c[0] is the assertion message, so a failure names the
        // operator code.
        String[][] cases = {{"46000", "CMCC"}, {"46001", "CUCC"}, {"46003", "CTCC"}, {"46099", "UNKNOWN_OPERATOR"}};
        for (String[] c : cases) {
            sim(c[0], "13812345678");
            assertEquals(c[0], c[1], QAuth.getOperatorType(app));
        }
    }

    @Test
    public void clearScripCacheDropsThePrefetchedNumber() throws Exception {
        ready();
        assertTrue(mobileAuth().matches(TOKEN));
        // With the SIM removed, the second mobileAuth still succeeds from the number cached by the
        // first. Only after clearScripCache does it fail with 200010.
        sim("", "");
        assertTrue(mobileAuth().matches(TOKEN));
        QAuth.clearScripCache(app);
        assertTrue(mobileAuth().startsWith("200010:"));
    }

    @Test
    public void preLoginTimeoutIsGivenInSeconds() throws Exception {
        ready();
        // The argument is in seconds, so the cached prefetch lasts 2000 ms. At 1900 ms on
        // Robolectric's clock it is still used. At 2100 ms it has expired and the missing SIM
        // shows as 200010.
        QAuth.setTimeOutForPreLogin(2);
        assertTrue(mobileAuth().matches(TOKEN));
        sim("", "");
        ShadowSystemClock.advanceBy(Duration.ofMillis(1900));
        assertTrue(mobileAuth().matches(TOKEN));
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        assertTrue(mobileAuth().startsWith("200010:"));
    }

    @Test
    public void setDebugTurnsOnSdkLogging() throws Exception {
        ready();
        // With debug on, a single mobileAuth produces log lines under the CMCC SDK's
        // GenAuthnHelper tag.
        QAuth.setDebug(true);
        try {
            ShadowLog.clear();
            mobileAuth();
            assertFalse(ShadowLog.getLogsForTag("GenAuthnHelper").isEmpty());
        } finally {
            // Both switches are reset in finally, so the static logging state is put back even
            // when the assertion fails.
            QAuth.setDebug(false);
            QLogUtil.INSTANCE.setLogAble(true);
        }
    }
}
