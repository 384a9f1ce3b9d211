/*
 * Runs the login page from launch to result. onCreate reads the launch extras, inflates the layout
 * by resource name, fills in the number, operator label and privacy text, and reports code 1000 to
 * LoginManager. The login button calls LoginStatusTask only when the privacy box is checked. The
 * back arrow and the back key report 1011. The page publishes its button and loading view to
 * AuthSession and itself to currentPage. onDestroy clears these and sets SdkConfig.openLoginIdle,
 * so another login page can be opened.
 */
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.auth.AuthSession;
import app.auth.ExceptionFormatter;
import app.config.SdkConfig;
import app.helper.AuthPageConfig;
import app.helper.LayoutHelper;
import app.helper.LoginManager;
import app.helper.LoginStatusTask;
import app.helper.PrivacyTextHelper;
import app.helper.ResourceHolder;
import app.support.LogUtil;
import app.support.MessageResolver;
import app.support.PrefStore;
import app.support.ResourceLookup;
import app.support.ToastUtils;
import listener.OneKeyAgreeClickListener;
import listener.OneKeyDisagreeClickListener;

import java.lang.ref.WeakReference;

/**
 * CUCC/CTCC login page, started by ErrorMessages.startAuth. It is CmccLoginActivity's twin, with
 * the same views and config, but the number and access code come from the intent extras and its
 * login button builds the token itself through LoginStatusTask.
 */
public class ShanYanOneKeyActivity extends Activity {
    /**
     * The open page, so LoginStatusTask can close it.
     */
    public static WeakReference<ShanYanOneKeyActivity> currentPage;
    /**
     * Taken from ResourceHolder at creation. If it is null, the first config read inside
     * onCreate's try throws and the page reports 1014 and closes.
     */
    public AuthPageConfig config;
    public Context appContext;
    public String operator, accessCode, number, gwAuth;
    public boolean isFinish;
    public long startTime, startUptime, requestTime;
    public Button loginButton;
    public ViewGroup loadingView;
    public RelativeLayout loginLayout;
    public RelativeLayout backRoot;
    public TextView phoneNumberView;
    public TextView identifyView;
    public TextView privacyView;
    public ViewGroup privacyInclude;
    // 协议复选框
    public CheckBox privacyCheckBox;
    // 协议弹窗
    public View privacyDialog;
    // 复选框所在行
    public View privacyCheckboxRoot;

    /**
     * Ids are resolved by name at runtime, so an id missing from the layout gives null here. Most
     * views are used later in onCreate, so that failure surfaces as a 1014 report from its catch.
     */
    public View findByName(String idName) {
        return findViewById(ResourceLookup.getInstance(this).getIdResId(idName));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        config = ResourceHolder.getInstance().getActive();
        Intent intent = getIntent();
        operator = intent.getStringExtra("operator");
        accessCode = intent.getStringExtra("accessCode");
        number = intent.getStringExtra("number");
        gwAuth = intent.getStringExtra("gwAuth");
        // A missing extra defaults to true.
        isFinish = intent.getBooleanExtra("isFinish", true);
        startTime = intent.getLongExtra("startTime", 0L);
        startUptime = intent.getLongExtra("startUptime", 0L);
        requestTime = intent.getLongExtra("requestTime", 0L);
        // As on the CMCC page, a recreated instance is closed at once instead of rebuilt.
        if (savedInstanceState != null) {
            finish();
            SdkConfig.openLoginIdle.set(true);
            return;
        }
        try {
            // -1.0f means the dim amount is unset, so only other values change the window's dim.
            if (-1.0f != config.dimAmount) {
                getWindow().setDimAmount(config.dimAmount);
            }
            // The same animation pair is applied again in finish, so entry and exit use the
            // configured resources.
            if (config.enterAnim != null || config.exitAnim != null) {
                overridePendingTransition(ResourceLookup.getInstance(appContext).getAnimResId(config.enterAnim),
                        ResourceLookup.getInstance(appContext).getAnimResId(config.exitAnim));
            }
            setContentView(ResourceLookup.getInstance(this).inflateLayout("layout_shanyan_login"));
            phoneNumberView = (TextView) findByName("shanyan_view_tv_per_code");
            loginButton = (Button) findByName("shanyan_view_bt_one_key_login");
            backRoot = (RelativeLayout) findByName("shanyan_view_navigationbar_back_root");
            identifyView = (TextView) findByName("shanyan_view_identify_tv");
            privacyView = (TextView) findByName("shanyan_view_privacy_text");
            privacyCheckBox = (CheckBox) findByName("shanyan_view_privacy_checkbox");
            privacyCheckboxRoot = findByName("shanyan_view_privacy_checkbox_rootlayout");
            privacyInclude = (ViewGroup) findByName("shanyan_view_privacy_include");
            loginLayout = (RelativeLayout) findByName("shanyan_view_login_layout");
            loadingView = (ViewGroup) findByName("shanyan_view_onkeylogin_loading");
            if (loginLayout != null && config.fitsSystemWindows) {
                loginLayout.setFitsSystemWindows(true);
            }
            // This lets code outside the page reach the button and loading view. onDestroy sets
            // both back to null, so they do not outlive the page.
            AuthSession.getInstance().loginButton = loginButton;
            AuthSession.getInstance().loadingView = loadingView;
            loginButton.setEnabled(true);
            LayoutHelper.applySystemBarTint(getWindow(), config);
            if (config.windowSizeEnabled) {
                LayoutHelper.setWindowSize(this, config.windowWidth, config.windowHeight,
                        config.windowX, config.windowY, config.windowAlignBottom);
            }
            phoneNumberView.setText(number);
            loginButton.setText(config.loginText);
            // Only the exact string "CUCC" picks the first label and clause. Any other operator,
            // including a missing extra that gives null, gets the second.
            boolean cucc = "CUCC".equals(operator);
            identifyView.setText(cucc ? "中国联通提供认证服务" : "中国电信提供认证服务");
            privacyView.setTextSize(config.privacyTextSize);
            PrivacyTextHelper.setupPrivacyText(config, appContext, privacyView,
                    cucc ? "中国联通服务与隐私协议条款" : "天翼服务及隐私协议", null, null, null,
                    cucc ? "https://ms.zzx9.cn/html/oauth/protocol2.html" : "https://e.189.cn/sdk/agreement/detail.do?hidetop=true", null, null, null,
                    config.clauseColor, config.privacyTextColor,
                    privacyInclude, config.privacyMarginTop, config.privacyMarginBottom, config.privacyMarginLeft, operator);
            bindListeners();
            initPrivacyDialog();
            // Set only after the views, listeners and dialog are ready, so a failure earlier in
            // onCreate leaves currentPage unchanged.
            currentPage = new WeakReference<ShanYanOneKeyActivity>(this);
            SdkConfig.authPageShownTime = System.currentTimeMillis();
            SdkConfig.authPageShownUptime = SystemClock.uptimeMillis();
            // The 1000 report uses SdkConfig's start stamps, not the startUptime and requestTime
            // extras that the failure reports use.
            LoginManager.getInstance().loginSuccess(1000, operator,
                    MessageResolver.resolve(1000, "授权页拉起成功", "授权页拉起成功"),
                    "", SdkConfig.uptimeStart, SdkConfig.openLoginUptime, SdkConfig.openLoginTime);
            // Reached only when every earlier step succeeded, so the flag is never set for a page
            // that failed to build.
            SdkConfig.authPageShown = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup reports 1014 with the exception's class and text, resets
            // openLoginIdle so a new login can start, and closes the page.
            LoginManager.getInstance().loginFail(1014, operator, ExceptionFormatter.formatException(e, new StringBuilder("onCreate--Exception_e="), 1014, e.getClass().getSimpleName()), 3, "1014", e.toString(), SystemClock.uptimeMillis(), startUptime, requestTime);
            SdkConfig.openLoginIdle.set(true);
            LogUtil.logWarn("ExceptionShanYanTask", "onCreate Exception=", e);
            finish();
        }
    }

    public final void bindListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before the checkbox test, so an unchecked click still updates the
                // stamp.
                SdkConfig.loginClickUptime = SystemClock.uptimeMillis();
                if (!privacyCheckBox.isChecked()) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.showToast(appContext, config.privacyToastText != null ? config.privacyToastText : "请勾选协议");
                } else {
                    // setOnClickListener marks the view clickable even with a null listener, so
                    // the visible loading overlay takes touches and repeat taps on the views
                    // beneath it are blocked.
                    loadingView.setOnClickListener(null);
                    loadingView.setVisibility(View.VISIBLE);
                    LoginStatusTask.getInstance().getOneKeyLoginStatus(operator, accessCode, gwAuth, isFinish, startUptime, requestTime);
                }
            }
        });
        backRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow passes 3 where the back key passes 4. Otherwise the two 1011
                // reports match, apart from the detail text.
                finish();
                LoginManager.getInstance().loginFail(1011, operator,
                        MessageResolver.resolve(1011, "点击返回，用户取消免密登录", "点击返回，用户取消免密登录"),
                        3, "1011", "点击返回", SystemClock.uptimeMillis(), startUptime, requestTime);
            }
        });
        privacyCheckboxRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick toggles the box and fires its change listener, so tapping the row
                // acts exactly like tapping the box.
                privacyCheckBox.performClick();
            }
        });
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // "first_launch" becomes "1" on the first check and unchecking never resets
                    // it, so later pages treat the user as past the first launch.
                    PrefStore.putString(appContext, "first_launch", "1");
                }
                showCheckIcon(isChecked);
            }
        });
    }

    public final void showCheckIcon(boolean checked) {
        // If a drawable is missing, getIdentifier returns 0, and setBackgroundResource(0) removes
        // the background.
        privacyCheckBox.setBackgroundResource(appContext.getResources().getIdentifier(checked ? "umcsdk_check_image" : "umcsdk_uncheck_image", "drawable", appContext.getPackageName()));
    }

    /**
     * The pstyle handling of CmccLoginActivity.applyConfig: "1" and "2" start checked once
     * "first_launch" is "1", "2" also shows the dialog on a first launch, "3" starts unchecked and
     * anything else follows config.defaultChecked.
     */
    public final void initPrivacyDialog() {
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Orientation is read once here, so the dialog layout is not re-picked when the screen
        // rotates.
        privacyDialog = ResourceLookup.getInstance(this).inflateLayout(portrait ? "layout_shanyan_dialog_privacy" : "layout_shanyan_dialog_privacy_land");
        privacyDialog.findViewById(ResourceLookup.getInstance(this).getIdResId("shanyan_view_privacy_ensure")).setOnClickListener(new OneKeyAgreeClickListener(this));
        privacyDialog.findViewById(ResourceLookup.getInstance(this).getIdResId("shanyan_view_privace_cancel")).setOnClickListener(new OneKeyDisagreeClickListener(this));
        // The dialog fills loginLayout and sits above the page. Whether it is shown is decided
        // below.
        loginLayout.addView(privacyDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        privacyDialog.setOnClickListener(null);
        String pstyle = PrefStore.getString(appContext, "pstyle", "0");
        // True until a check of the box has stored "first_launch" = "1".
        boolean firstLaunch = "0".equals(PrefStore.getString(appContext, "first_launch", "0"));
        // The ternary applies first: pstyle "1" or "2" depends only on firstLaunch. Otherwise the
        // result is defaultChecked unless pstyle is "3". For example, pstyle "2" on a first launch
        // gives unchecked plus the dialog. After one check it gives checked with no dialog. pstyle
        // "3" is always unchecked.
        boolean checked = "1".equals(pstyle) || "2".equals(pstyle) ? !firstLaunch : !"3".equals(pstyle) && config.defaultChecked;
        // bindListeners has already run, so checking the box here fires the change listener and
        // stores "first_launch" = "1" right away.
        privacyCheckBox.setChecked(checked);
        // Called explicitly because setChecked(false) on a box that is already unchecked fires no
        // change, and the icon would then never be set.
        showCheckIcon(checked);
        privacyCheckboxRoot.setVisibility(View.VISIBLE);
        if ("2".equals(pstyle) && firstLaunch) {
            privacyDialog.bringToFront();
            privacyDialog.setVisibility(View.VISIBLE);
        } else {
            privacyDialog.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkConfig.openLoginIdle.set(true);
        // The reference is cleared only when it still points at this instance, so destroying an
        // older page does not drop a newer one.
        if (currentPage != null && currentPage.get() == this) {
            currentPage = null;
        }
        ResourceHolder.getInstance().releaseAll();
        AuthSession.getInstance().loadingView = null;
        AuthSession.getInstance().loginButton = null;
    }

    @Override
    public void finish() {
        super.finish();
        // config can be null when ResourceHolder had no active config, and finish may run before
        // any other step.
        if (config != null && (config.enterAnim != null || config.exitAnim != null)) {
            overridePendingTransition(ResourceLookup.getInstance(appContext).getAnimResId(config.enterAnim),
                    ResourceLookup.getInstance(appContext).getAnimResId(config.exitAnim));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As on the CMCC page: the first press reports 1011 and closes the page when finishOnBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Returning true consumes the key, so with finishOnBack false the page stays open even
            // though 1011 was reported. A repeat count of 0 keeps a held key from reporting more
            // than once.
            if (config == null || config.finishOnBack) {
                finish();
            }
            LoginManager.getInstance().loginFail(1011, operator,
                    MessageResolver.resolve(1011, "点击返回，用户取消免密登录", "点击物理返回，用户取消免密登录"),
                    4, "1011", "点击返回", SystemClock.uptimeMillis(), startUptime, requestTime);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
