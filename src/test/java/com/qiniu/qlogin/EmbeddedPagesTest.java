/*
 * Drives the embedded provider's login pages end to end through QAuth.openLoginAuth, against the
 * servers that LoginTestBase starts. The helper open sets the SIM and registers and initialises
 * the app on first use. It also wraps AuthSession's openLoginCallback to record that the page
 * reported 1000, then starts the page the library asked for. logsIn then exercises the privacy
 * check and the token return. The state shared across calls is the answer field, the ready flag,
 * and the library's static gates SdkConfig.openLoginIdle and AuthPageThrottle.lastPassTime, which
 * later() reopens so a test can open another page.
 */
package com.qiniu.qlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.view.CmccLoginActivity;
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;
import com.qiniu.qlogin_core.QUIConfig;
import com.qiniu.qlogin_shanyan.QSYCmccLoginActivity;
import com.qiniu.qlogin_shanyan.QSYLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.auth.AuthSession;
import app.callback.OpenLoginAuthListener;
import app.config.SdkConfig;
import app.support.AuthPageThrottle;
import app.support.PrefStore;

/** The embedded provider's login pages, opened through QAuth.openLoginAuth as an app does. */
public class EmbeddedPagesTest extends LoginTestBase {
    /**
     * Callback of the most recent openLoginAuth call; open replaces it, so the helpers check the
     * latest page's result.
     */
    private Answer<String> answer;
    /**
     * Set once registerApp and init have run in this test instance, so a later open skips them;
     * tests that write preferences before opening register and init themselves and set it.
     */
    private boolean ready;

    /** openLoginAuth with this SIM (the first call registers and inits the app); the page reports 1000. */
    private Activity open(String operator, String number) throws Exception {
        // The SIM is set before openLoginAuth because the page class and the masked number shown
        // follow the operator code.
        sim(operator, number);
        if (!ready) {
            registerApp("app1", "secret1", "chuanglan");
            init("app1", "secret1");
            ready = true;
        }
        answer = new Answer<>();
        QAuth.openLoginAuth(Robolectric.buildActivity(Activity.class).get(), answer);
        AuthSession session = AuthSession.getInstance();
        // Pumps the main looper until the library has installed its page-result callback; wrapping
        // it any earlier would wrap null.
        pump(() -> session.openLoginCallback != null);
        OpenLoginAuthListener listener = session.openLoginCallback;
        List<Integer> codes = new ArrayList<>();
        // The wrapper records each code the page reports and still forwards it, so the library's
        // own handling is unchanged.
        session.openLoginCallback = (code, msg) -> {
            codes.add(code);
            listener.onResult(code, msg);
        };
        // startedPage runs the page from create through resume, and the page reports its result
        // during that; exactly one 1000 must have been seen by then.
        Activity page = startedPage();
        assertEquals("[1000]", codes.toString());
        return page;
    }

    /** The last page went away (as its onDestroy does) and the throttle interval passed. */
    private static void later() {
        // Both gates must be open: secondOpenIsRefusedWhilePageIsOpenAndWithinInterval shows that
        // either one alone makes openLoginAuth answer 1031.
        SdkConfig.openLoginIdle.set(true);
        AuthPageThrottle.lastPassTime = 0;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static CheckBox box(Activity page) {
        return page.findViewById(R.id.qn_checkbox_privacy_status);
    }

    /** Login with the qn box unchecked shows the tip and nothing else; checked, the app gets the token. */
    private void logsIn(Activity page, String tokenPrefix) {
        // The first click is made with the box unchecked; the toast is posted, so the looper is
        // idled before it is read, and no result may reach the app yet.
        page.findViewById(R.id.qn_btn_one_key_login).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请同意隐私协议", ShadowToast.getTextOfLatestToast());
        assertNull(answer.result);
        // Once the box is ticked, the same click finishes the login: the answer carries a token
        // starting with the caller's prefix, and the page closes itself.
        box(page).setChecked(true);
        page.findViewById(R.id.qn_btn_one_key_login).performClick();
        assertTrue(answer.await(), answer.result.startsWith("ok:" + tokenPrefix));
        assertTrue(page.isFinishing());
    }

    @Test
    public void cmccPage() throws Exception {
        // 46000 opens QSYCmccLoginActivity, and the number is masked to its first three and last
        // four digits, so 13812345678 becomes 138****5678.
        Activity page = open("46000", "13812345678");
        assertTrue(page instanceof QSYCmccLoginActivity);
        assertEquals("138****5678", text(page, R.id.qn_tv_per_code));
        assertEquals("中国移动提供认证服务", text(page, R.id.qn_tv_identify_tip));
        assertTrue(text(page, R.id.qn_tv_privacy_text).contains("《中国移动认证服务条款》"));
        logsIn(page, "A1-");
    }

    @Test
    public void cuccPage() throws Exception {
        // 46001 opens QSYLoginActivity instead, with the same masking and its own tip and terms
        // text.
        Activity page = open("46001", "18612345678");
        assertTrue(page instanceof QSYLoginActivity);
        assertEquals("186****5678", text(page, R.id.qn_tv_per_code));
        assertEquals("中国联通提供认证服务", text(page, R.id.qn_tv_identify_tip));
        assertTrue(text(page, R.id.qn_tv_privacy_text).contains("《中国联通服务与隐私协议条款》"));
        logsIn(page, "A2-");
    }

    @Test
    public void ctccPageGivesToken() throws Exception {
        // Registered and initialised first, with ready set so open skips this, which leaves the
        // pstyle write just below in place when the page opens.
        registerApp("app1", "secret1", "chuanglan");
        init("app1", "secret1");
        ready = true;
        // pstyle "3": the page's own box starts unticked; the visible box ticks it
        PrefStore.putString(app, "pstyle", "3");
        // For 46003 only the tip is checked, not the page class.
        Activity page = open("46003", "13312345678");
        assertEquals("中国电信提供认证服务", text(page, R.id.qn_tv_identify_tip));
        // accountFlag "1": the token names the app
        PrefStore.putString(app, "accountFlag", "1");
        // accountFlag changes after the page opens but before the click, and the token then starts
        // with A3sy_app1-, which holds the provider id sy_app1 built by registerApp from app1.
        box(page).setChecked(true);
        page.findViewById(R.id.qn_btn_one_key_login).performClick();
        assertTrue(answer.await(), answer.result.startsWith("ok:A3sy_app1-"));
    }

    @Test
    public void openWithoutSimFailsAndAllowsTheNextOpen() throws Exception {
        registerApp("app1", "secret1", "chuanglan");
        init("app1", "secret1");
        ready = true;
        // With no SIM set, openLoginAuth answers 1023 instead of opening a page.
        answer = new Answer<>();
        QAuth.openLoginAuth(Robolectric.buildActivity(Activity.class).get(), answer);
        assertTrue(answer.await(), answer.result.startsWith("1023:"));
        // Only lastPassTime is reset here, so the next open succeeding relies on the failed open
        // having left openLoginIdle true.
        AuthPageThrottle.lastPassTime = 0;
        assertTrue(open("46001", "18612345678") instanceof QSYLoginActivity);
    }

    @Test
    public void backButtonAndBackKeyCancelOnBothPages() throws Exception {
        // Runs on both page classes; each cancel must answer 1011 and finish the page, and because
        // a finishing page is not destroyed here, later() does what its onDestroy would.
        for (String operator : new String[]{"46000", "46001"}) {
            Activity page = open(operator, "13812345678");
            page.findViewById(R.id.qn_iv_navigationbar_back).performClick();
            assertTrue(answer.await(), answer.result.startsWith("1011:"));
            assertTrue(page.isFinishing());
            later();
            page = open(operator, "13812345678");
            // onKeyDown must return true for back, which shows that the page consumed the key
            // itself.
            assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(answer.await(), answer.result.startsWith("1011:"));
            assertTrue(page.isFinishing());
            later();
        }
    }

    @Test
    public void secondOpenIsRefusedWhilePageIsOpenAndWithinInterval() throws Exception {
        // The first page stays open, and this alone must refuse the next call.
        open("46001", "18612345678");
        PrefStore.putLong(app, "authPageFlag", 60L);
        // lastPassTime is zeroed so that only the open page, not the interval, refuses this call.
        AuthPageThrottle.lastPassTime = 0;
        Answer<String> again = new Answer<>();
        QAuth.openLoginAuth(Robolectric.buildActivity(Activity.class).get(), again);
        assertTrue(again.await(), again.result.startsWith("1031:"));
        // the page is gone, but the interval has not passed
        SdkConfig.openLoginIdle.set(true);
        Answer<String> third = new Answer<>();
        QAuth.openLoginAuth(Robolectric.buildActivity(Activity.class).get(), third);
        assertTrue(third.await(), third.result.startsWith("1031:"));
        // Moving the last pass back by 60000 ms puts it past the 60 stored in authPageFlag, so the
        // fourth open succeeds.
        AuthPageThrottle.lastPassTime -= 60000;
        assertTrue(open("46001", "18612345678") instanceof QSYLoginActivity);
    }

    @Test
    public void uiConfigLandscapeDialogAndTip() throws Exception {
        // Landscape, a custom tip and a dim of 0.3 are checked on both page classes; the window
        // must be 300 by 400 dp in pixels, for example 600 by 800 at density 2, allowing 1 px for
        // rounding.
        QUIConfig config = new QUIConfig();
        config.setLoginPage(new QUIConfig.LoginPage());
        config.getLoginPage().setVerticalActivity(false);
        config.getLoginPage().setCheckTipText("请先同意");
        QUIConfig.DialogStyleConfig dialog = new QUIConfig.DialogStyleConfig();
        dialog.setDialogDimAmount(0.3f);
        config.getLoginPage().setDialogStyleConfig(dialog);
        QAuth.setUIConfig(config);
        for (String operator : new String[]{"46000", "46001"}) {
            Activity page = open(operator, "13812345678");
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
            WindowManager.LayoutParams params = page.getWindow().getAttributes();
            float density = page.getResources().getDisplayMetrics().density;
            assertEquals(Math.round(300 * density), params.width, 1);
            assertEquals(Math.round(400 * density), params.height, 1);
            assertEquals(0.3f, params.dimAmount, 0.001f);
            // With the box unticked, the click now shows the configured tip instead of the default
            // one that logsIn expects.
            page.findViewById(R.id.qn_btn_one_key_login).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("请先同意", ShadowToast.getTextOfLatestToast());
            later();
        }
    }

    @Test
    public void customLayoutIsWhatThePageShows() throws Exception {
        QUIConfig config = new QUIConfig();
        config.setLoginPage(new QUIConfig.LoginPage());
        config.getLoginPage().setCustomLayoutID(R.layout.qlogin_activity_privacy);
        QAuth.setUIConfig(config);
        // fail() is reached only if the custom layout was ignored and a layout that has a login
        // button was used.
        try {
            open("46001", "18612345678");
            fail();
        } catch (NullPointerException e) {
            // that layout has the back view but no login button: the page fails at the button
            assertEquals("setupView", e.getStackTrace()[0].getMethodName());
        }
    }

    @Test
    public void privacyAlertHoldsLoginUntilDismissed() throws Exception {
        // Keeps each dialog the builder makes so the test can dismiss it as a user would.
        List<Dialog> shown = new ArrayList<>();
        QUIConfig config = new QUIConfig();
        config.setLoginPage(new QUIConfig.LoginPage());
        config.getLoginPage().setPrivacyAlertDialogBuilder(activity -> {
            Dialog dialog = new Dialog(activity);
            dialog.show();
            shown.add(dialog);
            return dialog;
        });
        QAuth.setUIConfig(config);
        Activity page = open("46000", "13812345678");
        // Even with the box ticked, the click shows the alert instead of logging in.
        box(page).setChecked(true);
        page.findViewById(R.id.qn_btn_one_key_login).performClick();
        ShadowLooper.idleMainLooper();
        // the alert holds the login until it is dismissed with the box ticked
        assertNull(answer.result);
        // Dismissing the first dialog shown lets the login go on, and it returns the 46000 token.
        shown.get(0).dismiss();
        assertTrue(answer.await(), answer.result.startsWith("ok:A1-"));
    }

    @Test
    public void setPrivacyCheckBoxValueAndCloseAuthActivity() throws Exception {
        Activity page = open("46001", "18612345678");
        // setPrivacyCheckBoxValue reaches the open page's qn box in both directions, and
        // closeAuthActivity cancels with the same 1011 as the back button.
        QAuth.setPrivacyCheckBoxValue(true);
        assertTrue(box(page).isChecked());
        QAuth.setPrivacyCheckBoxValue(false);
        assertFalse(box(page).isChecked());
        QAuth.closeAuthActivity();
        assertTrue(answer.await(), answer.result.startsWith("1011:"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void privacyDialogOnFirstLaunch() throws Exception {
        registerApp("app1", "secret1", "chuanglan");
        init("app1", "secret1");
        ready = true;
        // pstyle 2 together with first_launch 0 makes each page show its own privacy dialog over
        // an unticked box.
        PrefStore.putString(app, "pstyle", "2");
        for (String operator : new String[]{"46000", "46001"}) {
            PrefStore.putString(app, "first_launch", "0"); // a first launch
            Activity page = open(operator, "13812345678");
            View dialog = page instanceof CmccLoginActivity ? ((CmccLoginActivity) page).privacyDialog : ((ShanYanOneKeyActivity) page).privacyDialog;
            CheckBox pageBox = page instanceof CmccLoginActivity ? ((CmccLoginActivity) page).privacyCheckBox : ((ShanYanOneKeyActivity) page).privacyCheckBox;
            assertEquals(View.VISIBLE, dialog.getVisibility());
            assertFalse(pageBox.isChecked());
            // Cancel hides the dialog and leaves the box unticked; the dialog is then shown again
            // by hand so the other button can be tried.
            dialog.findViewById(R.id.shanyan_view_privace_cancel).performClick();
            assertEquals(View.GONE, dialog.getVisibility());
            assertFalse(pageBox.isChecked());
            dialog.setVisibility(View.VISIBLE);
            // Ensure hides the dialog and ticks the page's own box.
            dialog.findViewById(R.id.shanyan_view_privacy_ensure).performClick();
            assertEquals(View.GONE, dialog.getVisibility());
            assertTrue(pageBox.isChecked());
            later();
        }
        // agreed once: no dialog and the box starts ticked
        ShanYanOneKeyActivity page = (ShanYanOneKeyActivity) open("46001", "18612345678");
        assertEquals(View.GONE, page.privacyDialog.getVisibility());
        assertTrue(page.privacyCheckBox.isChecked());
    }
}
