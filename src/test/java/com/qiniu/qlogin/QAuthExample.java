package com.qiniu.qlogin;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.qiniu.qlogin_core.QUIConfig;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;

/**
 * The calling app's part, run by {@code mvn -B -Pexample test}: every QAuth call against the
 * stand-ins that LoginTestBase starts, first with "cmcc" as the backend's current provider, then
 * with "chuanglan", then once with a wrong app key. Prints what each call answers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QAuthExample extends LoginTestBase {
    static final String APP_ID = "demo-app", APP_KEY = "demo-key";

    @Test
    public void a_everyCallForBothProviders() throws Exception {
        sim("46000", "13812345678");
        registerApp(APP_ID, APP_KEY, "cmcc");
        init(APP_ID, APP_KEY);
        QAuth.setDebug(false);
        QAuth.setTimeOutForPreLogin(5);
        QUIConfig ui = new QUIConfig();
        ui.setLoginPage(new QUIConfig.LoginPage());
        ui.getLoginPage().setCheckTipText("Please accept the privacy terms first");
        QAuth.setUIConfig(ui);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        jobs("cmcc", host);

        registerApp(APP_ID, APP_KEY, "chuanglan"); // the backend now names the other provider
        QAuth.clearScripCache(app);                 // so the next call asks the backend again
        jobs("chuanglan", host);
    }

    @Test
    public void b_wrongAppKey() throws Exception {
        sim("46000", "13812345678");
        registerApp(APP_ID, APP_KEY, "cmcc");
        QAuth.init(app, APP_ID, "not-the-key");
        Answer<Void> pre = new Answer<>();
        QAuth.preMobile(pre);
        show("wrong key", "preMobile", pre.await());
    }

    private void jobs(String provider, Activity host) throws Exception {
        System.out.println("== backend's current provider: " + provider);
        Answer<Void> pre = new Answer<>();
        QAuth.preMobile(pre);
        show(provider, "preMobile", pre.await());
        System.out.println("[" + provider + "] getOperatorType -> " + QAuth.getOperatorType(app));

        // The user ticks the privacy box and presses the login button.
        Answer<String> login = new Answer<>();
        QAuth.openLoginAuth(host, login);
        Activity page = startedPage();
        System.out.println("[" + provider + "] page shown: " + page.getClass().getSimpleName() + ", number "
                + ((TextView) page.findViewById(R.id.qn_tv_per_code)).getText());
        page.findViewById(R.id.qn_checkbox_privacy_status).performClick();
        page.findViewById(R.id.qn_btn_one_key_login).performClick();
        show(provider, "openLoginAuth", login.await());
        closed(provider, page);

        // A second page, ticked and closed by the app. The embedded provider refuses a page
        // sooner than 2 s after the last one (1031), so the app waits that long.
        Thread.sleep(2000);
        Answer<String> second = new Answer<>();
        QAuth.openLoginAuth(host, second);
        page = startedPage();
        CheckBox box = page.findViewById(R.id.qn_checkbox_privacy_status);
        QAuth.setPrivacyCheckBoxValue(true);
        System.out.println("[" + provider + "] setPrivacyCheckBoxValue(true) -> box checked: " + box.isChecked());
        QAuth.closeAuthActivity();
        show(provider, "openLoginAuth after closeAuthActivity", second.await());
        closed(provider, page);

        Answer<String> auth = new Answer<>();
        QAuth.mobileAuth(auth);
        show(provider, "mobileAuth", auth.await());

        int asked = backend.requestCount();
        QAuth.clearScripCache(app);
        Answer<Void> again = new Answer<>();
        QAuth.preMobile(again);
        show(provider, "preMobile after clearScripCache", again.await());
        System.out.println("[" + provider + "] backend asked again: " + (backend.requestCount() > asked));
    }

    /** What the system does with a page that finished: it pauses, stops and destroys it. */
    private static void closed(String provider, Activity page) {
        System.out.println("[" + provider + "] page closed by the library: " + page.isFinishing());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(page);
        system.callActivityOnStop(page);
        system.callActivityOnDestroy(page);
    }

    /** Prints an Answer ("ok:<data>" or "<code>:<message>") readably. */
    private static void show(String provider, String call, String answer) {
        String text = answer.startsWith("ok:")
                ? ("ok:null".equals(answer) ? "ok" : "ok, token " + answer.substring(3))
                : "error " + answer.substring(0, answer.indexOf(':')) + ", message " + answer.substring(answer.indexOf(':') + 1);
        System.out.println("[" + provider + "] " + call + " -> " + text);
    }
}
