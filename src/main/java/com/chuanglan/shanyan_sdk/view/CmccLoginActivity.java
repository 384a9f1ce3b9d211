/*
 * Builds a customized one-tap login page on top of the parent GenLoginAuthActivity. On creation it
 * takes the checkbox, agreement layout and masked-number text from the view tree the parent built,
 * hides that tree, and inflates its own layout; initViews collects that layout's views,
 * bindListeners wires the login, back and privacy controls, and applyConfig styles everything from
 * an AuthPageConfig and runs again when the orientation changes. An accepted login click is passed
 * on by clicking the parent page's agreement layout. Outcomes go to LoginManager, SdkConfig holds
 * shared timing fields and the openLoginIdle flag, and onDestroy detaches the views held here and
 * by the AuthSession singleton.
 */
package com.chuanglan.shanyan_sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;

import app.auth.AuthSession;
import app.auth.ExceptionFormatter;
import app.config.SdkConfig;
import app.helper.AuthPageConfig;
import app.helper.CustomViewSetting;
import app.helper.LayoutHelper;
import app.helper.LoginManager;
import app.helper.PrivacyTextHelper;
import app.helper.ResourceHolder;
import app.support.GifAnimator;
import app.support.LogUtil;
import app.support.MessageResolver;
import app.support.PrefStore;
import app.support.ResourceLookup;
import app.support.ToastUtils;
import app.support.ViewCleaner;
import listener.AgreeClickListener;
import listener.CustomViewItem;
import listener.DisagreeClickListener;
import listener.MeasuredVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CmccLoginActivity extends GenLoginAuthActivity {
    public ViewGroup rootView;
    public RelativeLayout loginLayout;
    public static int checkStateFlag;
    public AuthPageConfig config;
    public Context appContext;
    public Button loginButton;
    public CheckBox defaultCheckBox;
    /**
     * Counts login clicks made while the privacy box is ticked; the fifth such click disables the
     * button instead of starting a login.
     */
    public int loginClickCount = 0;
    public ArrayList<CustomViewItem> customViews = null;
    public ArrayList<CustomViewSetting> customViewConfigs = null;
    /**
     * Overlay shown while a login is in progress; found once in applyConfig, kept across reruns
     * and shared through AuthSession.
     */
    public ViewGroup loadingView;
    /**
     * Start times taken in onCreate and passed with the current uptime to every loginFail report
     * from this page.
     */
    public long startTimeMillis;
    public long startUptimeMillis;
    public TextView phoneNumberView;
    public Button privacyEnsureButton;
    public RelativeLayout loginBody;
    public ImageView backImage;
    public Button privacyCancelButton;

    public MeasuredVideoView videoView;

    public RelativeLayout titleBarLayout;
    public TextView titleView;
    public ImageView logoView;
    public RelativeLayout backRoot;
    public TextView identifyView;
    public TextView sloganView;
    public TextView privacyView;
    public CheckBox privacyCheckBox;
    public RelativeLayout privacyCheckboxRoot;
    public ViewGroup privacyInclude;
    public ViewGroup privacyDialog;
    public RelativeLayout agreementLayout;
    /**
     * Text view from the parent's page whose text becomes the phone number shown here.
     */
    public TextView hiddenPhoneText;


    /**
     * Last orientation seen; picks the portrait or secondary config and the dialog layout, and
     * lets onConfigurationChanged skip changes that keep it.
     */
    public int orientation;

    /**
     * Depth-first, pre-order list of all descendants, the container itself excluded; a
     * non-ViewGroup gives an empty list. Example: group A holding B (which holds C) and D gives
     * [B, C, D].
     */
    public static List<View> collectChildViews(View container) {
        List<View> result = new ArrayList<View>();
        if (container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                result.add(child);
                result.addAll(collectChildViews(child));
            }
        }
        return result;
    }

    /**
     * Needs the fields set by initViews; the login handler reads loadingView only when clicked, so
     * applyConfig must have run by then, as onCreate ensures.
     */
    public final void bindListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Stored before any check, so a click refused for the unticked box still
                    // updates this time.
                    SdkConfig.loginClickUptime = SystemClock.uptimeMillis();
                    // Tests this page's own checkbox; the parent's checkbox was ticked in
                    // initViews.
                    if (!privacyCheckBox.isChecked()) {
                        // Hides the overlay in case an earlier click left it visible.
                        loadingView.setVisibility(View.GONE);
                        // The configured toast text is used when set, otherwise a built-in
                        // message.
                        if (config.privacyToastText != null) {
                            ToastUtils.showToast(appContext, config.privacyToastText);
                        } else {
                            ToastUtils.showToast(appContext, "请勾选协议");
                        }
                    } else {
                        loginClickCount++;
                        // Example: clicks 1 to 4 raise the count to 4 and each starts a login; the
                        // fifth makes it 5, disables the button and starts nothing.
                        if (loginClickCount >= 5) {
                            loginButton.setEnabled(false);
                        } else {
                            // Setting a null listener still marks the overlay clickable on
                            // Android, so taps land on it and not on the views beneath while it is
                            // shown.
                            loadingView.setOnClickListener(null);
                            loadingView.setVisibility(View.VISIBLE);
                            // Hands the login to the agreement layout taken from the parent's
                            // page, which still works after its tree was replaced.
                            agreementLayout.performClick();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure here is reported as code 1014 with the formatted exception; the
                    // flag is then reset and the page closed.
                    LoginManager.getInstance().loginFail(1014, "CMCC", ExceptionFormatter.formatException(e, new StringBuilder("setOnClickListener--Exception_e="), 1014, e.getClass().getSimpleName()), 4, "", e.toString(), SystemClock.uptimeMillis(), startUptimeMillis, startTimeMillis);
                    SdkConfig.openLoginIdle.set(true);
                    LogUtil.logWarn("ExceptionShanYanTask", "setOnClickListener Exception=", e);
                    finish();
                }
            }
        });
        backRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is closed before the cancel, code 1011, is reported.
                finish();
                LoginManager.getInstance().loginFail(1011, "CMCC",
                        MessageResolver.resolve(1011, "点击返回，用户取消免密登录", "点击返回，用户取消免密登录"),
                        3, "1011", "点击返回", SystemClock.uptimeMillis(), startUptimeMillis, startTimeMillis);
            }
        });
        privacyCheckboxRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets a tap anywhere on the row toggle the box; performClick flips the state and
                // fires the listener below.
                privacyCheckBox.performClick();
            }
        });
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Stores first_launch as "1" on any tick; applyConfig reads it for pstyle "1"
                    // and "2", so later pages start ticked.
                    PrefStore.putString(appContext, "first_launch", "1");
                    showCheckedIcon();
                } else {
                    showUncheckedIcon();
                }
            }
        });
    }

    /**
     * Drawable resolved by name in the app package at runtime; getIdentifier gives 0 when no
     * drawable has that name.
     */
    public final void showCheckedIcon() {
        privacyCheckBox.setBackgroundResource(appContext.getResources().getIdentifier("umcsdk_check_image", "drawable", appContext.getPackageName()));
    }

    /**
     * Must run before bindListeners and applyConfig, which use the views found here.
     */
    public final void initViews() {
        LogUtil.logDebug("UIShanYanTask", "initViews enterAnim", config.enterAnim, "exitAnim", config.exitAnim);
        // A transition is set when either animation name is given.
        if (config.enterAnim != null || config.exitAnim != null) {
            overridePendingTransition(ResourceLookup.getInstance(appContext).getAnimResId(config.enterAnim),
                    ResourceLookup.getInstance(appContext).getAnimResId(config.exitAnim));
        }
        // The first child of the content view is the page the parent already built.
        ViewGroup prevRoot = (ViewGroup) ((ViewGroup) CmccLoginActivity.this.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        rootView = prevRoot;
        if (prevRoot != null) {
            // take over the views of the page the CMCC SDK built before replacing it
            List<View> children = collectChildViews(rootView);
            // When several CheckBoxes exist, the last one in traversal order is kept.
            for (View child : children) {
                if (child instanceof CheckBox) {
                    defaultCheckBox = (CheckBox) child;
                }
            }
            // Both views are found by fixed ids the parent's page gives them.
            agreementLayout = rootView.findViewById(0x4444);
            hiddenPhoneText = rootView.findViewById(0x7777);
            defaultCheckBox.setChecked(true);
            // Hidden, then detached by the setContentView below; the references taken above stay
            // usable afterwards.
            rootView.setVisibility(View.GONE);
        }
        setContentView(ResourceLookup.getInstance(this).inflateLayout("layout_shanyan_login"));
        // From here rootView is the whole decor view, which onDestroy clears.
        rootView = (ViewGroup) CmccLoginActivity.this.getWindow().getDecorView();
        // Each view is found by its resource name through ResourceLookup, so the layout must
        // define every name.
        phoneNumberView = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_tv_per_code"));
        loginButton = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_bt_one_key_login"));
        backImage = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_navigationbar_back"));
        titleBarLayout = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_navigationbar_include"));
        titleView = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_navigationbar_title"));
        logoView = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_log_image"));
        backRoot = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_navigationbar_back_root"));
        identifyView = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_identify_tv"));
        sloganView = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_slogan"));
        privacyView = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_privacy_text"));
        privacyCheckBox = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_privacy_checkbox"));
        privacyCheckboxRoot = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_privacy_checkbox_rootlayout"));
        privacyInclude = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_privacy_include"));
        loginLayout = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_login_layout"));
        videoView = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_sysdk_video_view"));
        loginBody = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_login_boby"));
        if (loginLayout != null && config.fitsSystemWindows) {
            loginLayout.setFitsSystemWindows(true);
        }
        // Shares the button with AuthSession; onDestroy drops that reference again.
        AuthSession.getInstance().loginButton = loginButton;
        AuthSession.getInstance().loginButton.setClickable(true);
        loginButton.setEnabled(true);
        new WeakReference<CmccLoginActivity>(this);
    }

    /**
     * Runs from onCreate and again on each orientation change, so it first removes the overlay and
     * dialog it placed before, rather than adding duplicates.
     */
    public final void applyConfig() {
        phoneNumberView.setText(hiddenPhoneText.getText().toString());
        // With a secondary config, portrait uses the active one and any other orientation the
        // secondary; without one, the config from onCreate stays.
        if (ResourceHolder.getInstance().secondary != null) {
            config = orientation == Configuration.ORIENTATION_PORTRAIT
                    ? ResourceHolder.getInstance().getActive()
                    : ResourceHolder.getInstance().secondary;
            // -1.0f marks an unset dim amount; line spacing below uses the same mark, and the
            // button colour uses -1.
            if (config != null && -1.0f != config.dimAmount) {
                getWindow().setDimAmount(config.dimAmount);
            }
        }
        LayoutHelper.applySystemBarTint(CmccLoginActivity.this.getWindow(), config);
        if (config.windowSizeEnabled) {
            LayoutHelper.setWindowSize(CmccLoginActivity.this, config.windowWidth, config.windowHeight,
                    config.windowX, config.windowY, config.windowAlignBottom);
        }
        privacyView.setTextSize(config.privacyTextSize);
        privacyView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        if (-1.0f != config.lineSpacingAdd && -1.0f != config.lineSpacingMult) {
            privacyView.setLineSpacing(config.lineSpacingAdd, config.lineSpacingMult);
        }
        // Fills the privacy text with the service clause title and link plus the configured
        // colours and margins.
        PrivacyTextHelper.setupPrivacyText(config, appContext, privacyView,
                "中国移动认证服务条款", null, null, null, "https://wap.cmpassport.com/resources/html/contract.html", null, null, null, config.clauseColor, config.privacyTextColor,
                privacyInclude, config.privacyMarginTop, config.privacyMarginBottom, config.privacyMarginLeft, "CMCC");
        privacyCheckboxRoot.setVisibility(View.VISIBLE);
        LayoutHelper.applyPaddingAndMargins(appContext, privacyCheckboxRoot,
                config.paddingLeft, config.paddingTop, config.paddingRight, config.paddingBottom,
                config.checkboxRowX, config.checkboxRowY);
        LayoutHelper.setViewSize(appContext, privacyCheckBox, config.checkboxWidth, config.checkboxHeight);
        // Takes the video view out of the layout; on a rerun it is already gone and nothing
        // happens.
        loginLayout.removeView(videoView);
        titleBarLayout.setBackgroundColor(config.titleBarColor);
        if (config.titleBarTransparent) {
            // Makes only the background drawable transparent; the title and back button stay
            // visible.
            titleBarLayout.getBackground().setAlpha(0);
        }
        titleBarLayout.setVisibility(View.VISIBLE);
        titleView.setText(config.titleText);
        titleView.setTextColor(config.titleTextColor);
        titleView.setTextSize(config.titleTextSize);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        backRoot.setVisibility(View.VISIBLE);
        LayoutHelper.applyImageRelativeLayout(appContext, backRoot,
                0, config.backMarginTop, config.backMarginRight, config.backWidth, config.backHeight, backImage);
        LayoutHelper.applyWrapRelativeLayout(appContext, logoView,
                config.logoX, config.logoY, config.logoMarginBottom, config.logoWidth, config.logoHeight);
        logoView.setVisibility(View.VISIBLE);
        phoneNumberView.setTextColor(config.phoneTextColor);
        phoneNumberView.setTextSize(config.phoneTextSize);
        phoneNumberView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        LayoutHelper.applyWrapRelativeLayout(appContext, phoneNumberView,
                config.phoneX, config.phoneY, config.phoneMarginBottom, config.phoneWidth, config.phoneHeight);
        loginButton.setText(config.loginText);
        loginButton.setTextColor(config.loginTextColor);
        loginButton.setTextSize(config.loginTextSize);
        loginButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        if (-1 != config.loginBackgroundColor) {
            GradientDrawable bgDrawable = new GradientDrawable();
            // Rounded corners of 25 dp, converted to pixels for the drawable.
            bgDrawable.setCornerRadius(ToastUtils.dpToPx(appContext, 25.0f));
            bgDrawable.setColor(config.loginBackgroundColor);
            loginButton.setBackground(bgDrawable);
        }
        LayoutHelper.applyFullWidthRelativeLayout(appContext, loginButton,
                config.loginLeft, config.loginTop, config.loginMarginBottom, config.loginWidth, config.loginHeight);
        identifyView.setText("中国移动提供认证服务");
        identifyView.setTextColor(config.identifyTextColor);
        identifyView.setTextSize(config.identifyTextSize);
        identifyView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        LayoutHelper.applyMarginLayout(appContext, identifyView,
                config.identifyLeft, config.identifyTop, config.identifyMarginBottom);
        identifyView.setVisibility(View.VISIBLE);
        if (config.sloganHidden) {
            sloganView.setVisibility(View.GONE);
        } else {
            sloganView.setTextColor(config.sloganTextColor);
            sloganView.setTextSize(config.sloganTextSize);
            sloganView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            LayoutHelper.applyMarginLayout(appContext, sloganView,
                    config.sloganLeft, config.sloganTop, config.sloganMarginBottom);
        }
        if (loadingView != null && loadingView.getParent() != null) {
            loginBody.removeView(loadingView);
        }
        // Looked up only on the first run: on rotation the overlay held here may have been
        // detached above, and a lookup by id would then find nothing.
        if (loadingView == null) {
            loadingView = findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_onkeylogin_loading"));
        }
        // Published so the AuthSession singleton can reach the overlay; onDestroy clears it there.
        AuthSession.getInstance().loadingView = loadingView;
        // The previous dialog is removed so that a rerun leaves only the newly inflated one.
        if (privacyDialog != null && privacyDialog.getParent() != null) {
            loginLayout.removeView(privacyDialog);
        }
        // Portrait uses one dialog layout and any other orientation the landscape one.
        privacyDialog = orientation == Configuration.ORIENTATION_PORTRAIT
                ? (ViewGroup) ResourceLookup.getInstance(CmccLoginActivity.this).inflateLayout("layout_shanyan_dialog_privacy")
                : (ViewGroup) ResourceLookup.getInstance(CmccLoginActivity.this).inflateLayout("layout_shanyan_dialog_privacy_land");
        privacyEnsureButton = privacyDialog.findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_privacy_ensure"));
        privacyCancelButton = privacyDialog.findViewById(ResourceLookup.getInstance(CmccLoginActivity.this).getIdResId("shanyan_view_privace_cancel"));
        // Both button handlers get this activity.
        privacyEnsureButton.setOnClickListener(new AgreeClickListener(CmccLoginActivity.this));
        privacyCancelButton.setOnClickListener(new DisagreeClickListener(CmccLoginActivity.this));
        loginLayout.addView(privacyDialog);
        // A null listener still makes the dialog clickable, so taps on it do not reach the page
        // below.
        privacyDialog.setOnClickListener(null);
        // The stored "pstyle" sets the starting state: "1" starts unticked without the dialog
        // until first_launch is "1"; "2" does the same but brings the dialog to the front; "3"
        // always starts unticked; any other value follows config.defaultChecked. Example: pstyle
        // "2" with first_launch "0" gives an unticked box and a visible dialog.
        String pstyleVal = PrefStore.getString(appContext, "pstyle", "0");
        if ("1".equals(pstyleVal)) {
            String firstLaunch = PrefStore.getString(appContext, "first_launch", "0");
            if ("0".equals(firstLaunch)) {
                // setChecked fires the listener from bindListeners only when the state changes;
                // the explicit icon calls cover a box already in the wanted state.
                privacyCheckBox.setChecked(false);
                showUncheckedIcon();
                privacyDialog.setVisibility(View.GONE);
                privacyCheckboxRoot.setVisibility(View.VISIBLE);
            } else {
                privacyCheckBox.setChecked(true);
                showCheckedIcon();
                privacyDialog.setVisibility(View.GONE);
            }
        } else if ("2".equals(pstyleVal)) {
            String firstLaunch = PrefStore.getString(appContext, "first_launch", "0");
            if ("0".equals(firstLaunch)) {
                privacyCheckBox.setChecked(false);
                showUncheckedIcon();
                privacyDialog.bringToFront();
                privacyDialog.setVisibility(View.VISIBLE);
                privacyCheckboxRoot.setVisibility(View.VISIBLE);
            } else {
                privacyCheckBox.setChecked(true);
                showCheckedIcon();
                privacyDialog.setVisibility(View.GONE);
            }
        } else if ("3".equals(pstyleVal)) {
            privacyCheckBox.setChecked(false);
            showUncheckedIcon();
            privacyDialog.setVisibility(View.GONE);
            privacyCheckboxRoot.setVisibility(View.VISIBLE);
        } else {
            if (config.defaultChecked) {
                // Ticking here can also store first_launch through that listener.
                privacyCheckBox.setChecked(true);
                showCheckedIcon();
                privacyDialog.setVisibility(View.GONE);
            } else {
                privacyCheckBox.setChecked(false);
                showUncheckedIcon();
                privacyDialog.setVisibility(View.GONE);
            }
        }
        // Both lists are created on first use and emptied in onDestroy.
        if (customViews == null) {
            customViews = new ArrayList<CustomViewItem>();
        }
        if (customViews.size() > 0) {
            // a non-empty list is not supported and fails here
            throw new NullPointerException();
        }
        if (customViewConfigs == null) {
            customViewConfigs = new ArrayList<CustomViewSetting>();
        }
    }

    /**
     * Same name-based lookup as showCheckedIcon, for the unticked image.
     */
    public final void showUncheckedIcon() {
        privacyCheckBox.setBackgroundResource(appContext.getResources().getIdentifier("umcsdk_uncheck_image", "drawable", appContext.getPackageName()));
    }

    /**
     * Captures context, orientation, config and start times, then runs initViews, bindListeners
     * and applyConfig in that order before reporting that the page opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        orientation = getResources().getConfiguration().orientation;
        config = ResourceHolder.getInstance().getActive();
        startUptimeMillis = SystemClock.uptimeMillis();
        startTimeMillis = System.currentTimeMillis();
        // A recreated instance is closed at once instead of rebuilt. The flag is reset so a later
        // openLoginAuth is allowed again.
        if (savedInstanceState != null) {
            finish();
            SdkConfig.openLoginIdle.set(true);
            return;
        }
        try {
            // Dimming is set before the views are built; applyConfig may set it again from the
            // orientation's config.
            if (config != null && -1.0f != config.dimAmount) {
                getWindow().setDimAmount(config.dimAmount);
            }
            initViews();
            bindListeners();
            // The shown times are recorded before styling, so they do not include applyConfig.
            SdkConfig.authPageShownTime = System.currentTimeMillis();
            SdkConfig.authPageShownUptime = SystemClock.uptimeMillis();
            applyConfig();
            // Success code 1000 is timed from the open-login fields in SdkConfig, not from this
            // page's start times.
            LoginManager.getInstance().loginSuccess(1000, "CMCC",
                    MessageResolver.resolve(1000, "授权页拉起成功", "授权页拉起成功"),
                    "", SdkConfig.uptimeStart, SdkConfig.openLoginUptime, SdkConfig.openLoginTime);
            // Set only after the report, so a failure in any earlier step leaves it unchanged.
            SdkConfig.authPageShown = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the steps above is reported as code 1014, the flag is reset and the
            // page closes.
            LoginManager.getInstance().loginFail(1014, "CMCC", ExceptionFormatter.formatException(e, new StringBuilder("onCreate--Exception_e="), 1014, e.getClass().getSimpleName()), 3, "", e.toString(), SystemClock.uptimeMillis(), startUptimeMillis, startTimeMillis);
            SdkConfig.openLoginIdle.set(true);
            LogUtil.logWarn("ExceptionShanYanTask", "onCreate Exception=", e);
            finish();
        }
    }

    /**
     * Resets the flag before the try, so it is reset even if cleanup throws; each held view tree
     * is cleared and its field nulled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkConfig.openLoginIdle.set(true);
        try {
            if (loginLayout != null) {
                ViewCleaner.clearViewTree(loginLayout);
                loginLayout = null;
            }
            if (customViews != null) {
                customViews.clear();
                customViews = null;
            }
            if (customViewConfigs != null) {
                customViewConfigs.clear();
                customViewConfigs = null;
            }
            if (titleBarLayout != null) {
                ViewCleaner.clearViewTree(titleBarLayout);
                titleBarLayout = null;
            }
            if (loginBody != null) {
                ViewCleaner.clearViewTree(loginBody);
                loginBody = null;
            }
            // The video view's listeners are removed because the field may still hold it after
            // applyConfig took it out of the layout.
            if (videoView != null) {
                videoView.setOnCompletionListener(null);
                videoView.setOnPreparedListener(null);
                videoView.setOnErrorListener(null);
                videoView = null;
            }
            if (loginButton != null) {
                ViewCleaner.clearViewTree(loginButton);
                loginButton = null;
            }
            if (privacyCheckBox != null) {
                privacyCheckBox.setOnCheckedChangeListener(null);
                privacyCheckBox.setOnClickListener(null);
                privacyCheckBox = null;
            }
            if (privacyDialog != null) {
                ViewCleaner.clearViewTree(privacyDialog);
                privacyDialog = null;
            }
            if (backRoot != null) {
                ViewCleaner.clearViewTree(backRoot);
                backRoot = null;
            }
            if (privacyCheckboxRoot != null) {
                ViewCleaner.clearViewTree(privacyCheckboxRoot);
                privacyCheckboxRoot = null;
            }
            if (rootView != null) {
                ViewCleaner.clearViewTree(rootView);
                rootView = null;
            }
            ResourceHolder.getInstance().releaseAll();
            if (titleBarLayout != null) {
                ViewCleaner.clearViewTree(titleBarLayout);
                titleBarLayout = null;
            }
            if (privacyInclude != null) {
                ViewCleaner.clearViewTree(privacyInclude);
                privacyInclude = null;
            }
            if (loadingView != null) {
                ViewCleaner.clearViewTree(loadingView);
                loadingView = null;
            }
            // Fetched so the shared overlay and button can be cleared below.
            AuthSession session = AuthSession.getInstance();
            // Clears the overlay and the button also held by AuthSession, so that singleton no
            // longer holds on to this page.
            ViewCleaner.clearViewTree(session.loadingView);
            session.loadingView = null;
            session.loginButton = null;
            phoneNumberView = null;
            backImage = null;
            titleView = null;
            logoView = null;
            identifyView = null;
            privacyView = null;
            loginBody = null;
            // Drops the view reference held by the GifAnimator singleton.
            GifAnimator gifAnimator = GifAnimator.getInstance();
            if (gifAnimator.view != null) {
                gifAnimator.view = null;
            }
        } catch (Exception e) {
            // Cleanup errors are only logged; the page is already being destroyed.
            e.printStackTrace();
            LogUtil.logWarn("ExceptionShanYanTask", "onDestroy Exception=", e);
        }
    }

    /**
     * Closes first, then sets the configured transition; any exception, such as one from a null
     * config, is logged and the close still goes ahead.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (config.enterAnim != null || config.exitAnim != null) {
                overridePendingTransition(ResourceLookup.getInstance(appContext).getAnimResId(config.enterAnim),
                        ResourceLookup.getInstance(appContext).getAnimResId(config.exitAnim));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logWarn("ExceptionShanYanTask", "finish Exception=", e);
        }
    }

    /**
     * Called only when the activity handles configuration changes itself; only a changed
     * orientation, such as portrait to landscape, reruns applyConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.logDebug("ProcessShanYanLogger", "onConfigurationChanged orientation", orientation, "newConfig.orientation", newConfig.orientation);
        try {
            if (orientation != newConfig.orientation) {
                orientation = newConfig.orientation;
                // Errors while restyling are logged and the page stays open.
                applyConfig();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logWarn("ExceptionShanYanTask", "onConfigurationChanged Exception=", e);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Stops any video playback when the page is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * The first back press (repeat count 0) always reports cancel code 1011 and is consumed; the
     * page closes only when finishOnBack is set, and held-key repeats go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (config.finishOnBack) {
                finish();
            }
            LoginManager.getInstance().loginFail(1011, "CMCC",
                    MessageResolver.resolve(1011, "点击返回，用户取消免密登录", "点击物理返回，用户取消免密登录"),
                    4, "1011", "点击返回", SystemClock.uptimeMillis(), startUptimeMillis, startTimeMillis);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Consumes every key release, so superclass key-up handling, including the default back
     * action, never runs; closing on back depends only on onKeyDown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }
}
