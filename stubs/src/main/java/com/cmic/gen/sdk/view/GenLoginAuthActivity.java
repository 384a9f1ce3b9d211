// Stand-in for the CMCC number-login SDK's auth page (not the real SDK): shows the masked number
// and a privacy box; a login with the box checked answers loginAuth's listener with a fresh token,
// the close view, a(true) or back answers the user's cancel (200020) and closes the page.
package com.cmic.gen.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmic.gen.sdk.auth.GenAuthnHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GenLoginAuthActivity extends Activity {
    // the masked number shown
    private String o;
    private CheckBox checkBox;
    private GenAuthThemeConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GenAuthnHelper helper = GenAuthnHelper.getInstance(this);
        helper.attachPage(this);
        config = helper.getAuthThemeConfig();
        if (config.actIn != null || config.actOut != null) {
            overridePendingTransition(resId(config.actIn, "anim"), resId(config.actOut, "anim"));
        }
        o = getIntent().getStringExtra("securityphone");
        if (o == null) {
            o = "";
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView close = new ImageView(this);
        close.setId(resId("gen_id_iv_login_close", "id"));
        close.setOnClickListener(v -> a(true));
        root.addView(close);
        TextView number = new TextView(this);
        number.setId(0x7777);
        number.setText(o);
        root.addView(number);
        Button login = new Button(this);
        login.setId(resId("gen_id_btn_one_key_login", "id"));
        login.setText("本机号码一键登录");
        login.setOnClickListener(v -> login());
        root.addView(login);
        RelativeLayout agreement = new RelativeLayout(this);
        agreement.setId(0x4444);
        agreement.setOnClickListener(v -> login());
        checkBox = new CheckBox(this);
        checkBox.setChecked(config.privacyState);
        root.addView(checkBox);
        root.addView(agreement);
        setContentView(root);
    }

    private int resId(String name, String type) {
        return TextUtils.isEmpty(name) ? 0 : getResources().getIdentifier(name, type, getPackageName());
    }

    /** Logs in only with the privacy box checked; otherwise the page stays as it is. */
    private void login() {
        if (!checkBox.isChecked()) {
            return;
        }
        final GenLoginClickListener listener = config.loginClickListener;
        final JSONObject info = new JSONObject();
        try {
            info.put("securityphone", o);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (listener != null) {
            listener.onLoginClickStart(this, info);
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoginClickComplete(this, info));
        }
        GenAuthnHelper.getInstance(this).answerPage(true);
    }

    /** Closes the page; with answer, tells loginAuth's listener the user cancelled. */
    private void a(boolean answer) {
        finish();
        if (answer) {
            GenAuthnHelper.getInstance(this).answerPage(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (config != null && (config.closeIn != null || config.closeOut != null)) {
            overridePendingTransition(resId(config.closeIn, "anim"), resId(config.closeOut, "anim"));
        }
    }

    @Override
    public void onBackPressed() {
        a(true);
    }
}
