/*
 * Checks the privacy text and the PrivacyActivity it opens: links in the login page's text, links
 * built from PrivacyTextView XML attributes, and the page's own layout, back handling and
 * QUIConfig options. link finds each link by its text and checks its colour and exact span bounds.
 * Clicking a link must start PrivacyActivity with the uri and title extras that assertOpened
 * compares. openLoginPage reaches the embedded page as an app would, while privacyPage builds the
 * privacy page directly from an intent.
 */
package com.qiniu.qlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;
import com.qiniu.qlogin_core.PrivacyActivity;
import com.qiniu.qlogin_core.QUIConfig;
import com.qiniu.qlogin_core.view.PrivacyTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PrivacyTest extends LoginTestBase {

    /** Opens the embedded login page through QAuth (chuanglan, CUCC SIM). */
    private ShanYanOneKeyActivity openLoginPage() throws Exception {
        // The 46001 SIM gives the page class that the cast expects.
        registerApp("app1", "secret1", "chuanglan");
        sim("46001", "18612345678");
        init("app1", "secret1");
        // The answer passed here is never checked; only the started page matters.
        QAuth.openLoginAuth(Robolectric.buildActivity(Activity.class).setup().get(), new Answer<>());
        return (ShanYanOneKeyActivity) startedPage();
    }

    /** The link spanning {@code name} in the view's text, after checking its colour. */
    private static ClickableSpan link(TextView view, String name, int color) {
        Spanned text = (Spanned) view.getText();
        // If the name is missing, indexOf gives -1 and the array lookups below fail, so the test
        // fails.
        int start = text.toString().indexOf(name);
        ForegroundColorSpan[] colors = text.getSpans(start, start + name.length(), ForegroundColorSpan.class);
        // The name is the assert message, so a failure names the wrong link.
        assertEquals(name, color, colors[0].getForegroundColor());
        ClickableSpan[] spans = text.getSpans(start, start + name.length(), ClickableSpan.class);
        // The click span must cover exactly the name; for a 15-character name starting at 2 it
        // runs from 2 to 17.
        assertEquals(name, start, text.getSpanStart(spans[0]));
        assertEquals(name, start + name.length(), text.getSpanEnd(spans[0]));
        return spans[0];
    }

    private void assertOpened(Intent intent, String url, String title) {
        // PrivacyActivity takes its address from the uri extra and its heading from title.
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("uri"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    @Test
    public void loginPageOperatorLinkOpensPrivacyPage() throws Exception {
        ShanYanOneKeyActivity page = openLoginPage();
        PrivacyTextView tip = page.findViewById(R.id.qn_tv_privacy_text);
        assertEquals("同意《中国联通服务与隐私协议条款》并授权获取本机号码", tip.getText().toString());
        // colour from the layout's innerPrivacyColor
        link(tip, "《中国联通服务与隐私协议条款》", 0xFF1E88E5).onClick(tip);
        // peek leaves the intent queued, so startedPage can still take it next.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertOpened(intent, "https://ms.zzx9.cn/html/oauth/protocol2.html", "《中国联通服务与隐私协议条款》");
        PrivacyActivity privacy = (PrivacyActivity) startedPage();
        // The page shows the title in qn_tv_tittle and loads the same address in its WebView.
        assertEquals("《中国联通服务与隐私协议条款》", ((TextView) privacy.findViewById(R.id.qn_tv_tittle)).getText().toString());
        assertEquals("https://ms.zzx9.cn/html/oauth/protocol2.html", shadowOf(privacy.webView).getLastLoadedUrl());
    }

    @Test
    public void embeddedClauseOpensWebPageInNewTask() throws Exception {
        ShanYanOneKeyActivity page = openLoginPage();
        // privacyView is the provider page's own text, apart from the qn PrivacyTextView; its link
        // opens the same address but with a title that has no 《》 marks.
        Spanned text = (Spanned) page.privacyView.getText();
        assertTrue(text.toString(), text.toString().startsWith("同意《中国联通服务与隐私协议条款》并授权"));
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(page.privacyView);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertOpened(intent, "https://ms.zzx9.cn/html/oauth/protocol2.html", "中国联通服务与隐私协议条款");
        // The flag is tested with a mask because other flags may also be set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        PrivacyActivity web = (PrivacyActivity) startedPage();
        // no history: the back button closes the page
        web.findViewById(R.id.qn_iv_navigationbar_back).performClick();
        assertTrue(web.isFinishing());

        // a page that turned clause pages off opens nothing
        page.config.clausePageEnabled = false;
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(page.privacyView);
        // Null here because startedPage took the earlier intent and no later one was started.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void privacyTextViewFromXmlAttributes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyTextView view = new PrivacyTextView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.privacy_tip, "同意%s、%s和%s")
                .addAttribute(R.attr.innerPrivacyColor, "#FF0000FF")
                .addAttribute(R.attr.privacy_text1, "《用户协议》")
                .addAttribute(R.attr.privacy_color1, "#FF00FF00")
                .addAttribute(R.attr.privacy_url1, "https://a.test/user")
                // text2 unset: text3 moves up into its slot
                .addAttribute(R.attr.privacy_url2, "https://a.test/none")
                .addAttribute(R.attr.privacy_text3, "《隐私政策》")
                .addAttribute(R.attr.privacy_color3, "#FFFF0000")
                .addAttribute(R.attr.privacy_url3, "https://a.test/privacy")
                // no room left in the tip for text4
                .addAttribute(R.attr.privacy_text4, "《儿童协议》")
                .addAttribute(R.attr.privacy_url4, "https://a.test/child")
                .build());
        view.setInnerPrivacyText("《A条款》", "https://a.test/a");
        // a second call replaces the operator's agreement instead of adding one
        view.setInnerPrivacyText("《中国移动认证服务条款》", "https://a.test/cmcc");
        // Slot one gets the operator clause and slots two and three get text1 and text3, so there
        // are three clickable spans, and the clause takes innerPrivacyColor blue.
        assertEquals("同意《中国移动认证服务条款》、《用户协议》和《隐私政策》", view.getText().toString());
        Spanned text = (Spanned) view.getText();
        assertEquals(3, text.getSpans(0, text.length(), ClickableSpan.class).length);
        // LinkMovementMethod is what lets the spans react to taps.
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);

        // Each link keeps the colour and url of its own attribute set: text3 moved into the second
        // slot but keeps color3 and url3.
        link(view, "《中国移动认证服务条款》", Color.BLUE).onClick(view);
        // getNextStartedActivity consumes the intent, so each check sees only its own link's
        // intent.
        assertOpened(shadowOf(host).getNextStartedActivity(), "https://a.test/cmcc", "《中国移动认证服务条款》");
        link(view, "《用户协议》", Color.GREEN).onClick(view);
        assertOpened(shadowOf(host).getNextStartedActivity(), "https://a.test/user", "《用户协议》");
        link(view, "《隐私政策》", Color.RED).onClick(view);
        assertOpened(shadowOf(host).getNextStartedActivity(), "https://a.test/privacy", "《隐私政策》");
    }

    private static PrivacyActivity privacyPage() {
        // The page needs only the uri and title extras; no login session is set up.
        Intent intent = new Intent().putExtra("uri", "https://a.test/p").putExtra("title", "协议");
        return Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
    }

    @Test
    public void privacyPageDefaultLayoutStepsBackInWebView() {
        PrivacyActivity page = privacyPage();
        // With the UI config cleared by startWorld, the page is portrait, titled from the extra,
        // and loads the uri with JavaScript on.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals("协议", ((TextView) page.findViewById(R.id.qn_tv_tittle)).getText().toString());
        assertEquals("https://a.test/p", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());

        // With history available, both the back button and the back key step the WebView back
        // instead of finishing: two goBack calls are made and the page stays open.
        shadowOf(page.webView).setCanGoBack(true);
        page.findViewById(R.id.qn_iv_navigationbar_back).performClick();
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    @Test
    public void privacyPageFollowsQuiConfig() {
        // PrivacyPage settings make the page landscape, colour its status bar red and set its icon
        // mode.
        QUIConfig config = new QUIConfig();
        QUIConfig.PrivacyPage privacy = new QUIConfig.PrivacyPage();
        privacy.setVerticalActivity(false);
        QUIConfig.StatusBarConfig bar = new QUIConfig.StatusBarConfig();
        bar.setStatusBarColor(Color.RED);
        bar.setLightColor(false);
        privacy.setStatusBarConfig(bar);
        privacy.setCustomLayoutID(R.layout.qlogin_activity_privacy);
        config.setPrivacyPage(privacy);
        QAuth.setUIConfig(config);

        PrivacyActivity page = privacyPage();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(Color.RED, page.getWindow().getStatusBarColor());
        // isLightColor false: dark status bar icons
        assertTrue((page.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertEquals("https://a.test/p", shadowOf(page.webView).getLastLoadedUrl());

        // the custom id is the one inflated: a layout without the page's ids cannot serve
        privacy.setCustomLayoutID(R.layout.qlogin_activity_quick_login);
        // privacyPage is passed as the throwing runnable, so the whole build and setup run inside
        // assertThrows.
        assertThrows(NullPointerException.class, PrivacyTest::privacyPage);
    }
}
