/*
 * Replaces the content of an SDK login Activity with its own layout. The original view tree stays
 * alive as a hidden 1x1 child, so clicks on the new controls can be forwarded to the original
 * controls, which are found by resource name. setupView must run first: it swaps the layouts,
 * wires the back, login and privacy controls, moves the original loading view, sets the operator
 * privacy text and installs the global setPrivacyCheckBoxCall and closeActivityCall callbacks.
 * copyTipTexts reads from both the new and the original views, so it only works after setupView
 * has put both in place.
 */
package app.login

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import app.config.SingletonHolder
import app.helper.OperatorInfo
import app.support.LogUtil
import util.StatusBarUtil
import com.qiniu.qlogin.R
import com.qiniu.qlogin_core.OperatorType
import com.qiniu.qlogin_core.qUIConfig
import com.qiniu.qlogin_core.closeActivityCall
import com.qiniu.qlogin_core.setPrivacyCheckBoxCall
import com.qiniu.qlogin_core.view.PrivacyTextView

class QuickLoginPage(activity: Activity) {

    /**
     * The companion handlers reach this through page.activity to resolve resource identifiers by
     * name.
     */
    private val activity: Activity

    init {
        this.activity = activity
    }

    /**
     * Orientation rule: a null config, a null loginPage or isVerticalActivity true all give
     * portrait, and only an explicit false gives landscape. The inner checks skip assigning an
     * orientation that is already set.
     */
    fun setupView() {
        // 设置屏幕方向
        if (qUIConfig?.loginPage?.isVerticalActivity != false) {
            if (activity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            if (activity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        // 设置状态栏
        val statusBarConfig = qUIConfig?.loginPage?.statusBarConfig
        if (statusBarConfig != null) {
            // The status bar is only changed when a statusBarConfig exists, and the dark mode flag
            // is passed as the inverse of isLightColor.
            StatusBarUtil.setStatusBarColor(activity, statusBarConfig.statusBarColor)
            StatusBarUtil.setStatusBarDarkMode(activity, !statusBarConfig.isLightColor)
        }

        // 原始页面的 Content
        val activityContent = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The first child of android.R.id.content is taken as the original login page. It is
        // hidden and made non-clickable, then re-added below at 1x1, so its controls still exist
        // for findViewById and performClick.
        val openLoginView = activityContent.getChildAt(0)
        if (openLoginView != null) {
            openLoginView.isClickable = false
            openLoginView.visibility = View.GONE
        }

        // 原始页面全部移除
        activityContent.removeAllViews()
        // 新 Layout 的 Content
        var newLayoutID = R.layout.qlogin_activity_quick_login
        // A customLayoutID of 0 or more replaces the default layout. A null config yields -1 and
        // keeps the default, and so does an ID of -1.
        if ((qUIConfig?.loginPage?.customLayoutID ?: -1) > -1) {
            newLayoutID = qUIConfig?.loginPage?.customLayoutID ?: 0
        }
        // 载入新的 Layout
        val newContent = LayoutInflater.from(activity).inflate(newLayoutID, null)
        activityContent.addView(newContent, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        // 把原始页面以 1x1 添加回来
        activityContent.addView(openLoginView, ViewGroup.LayoutParams(1, 1))

        // 设置各个控件的状态信息和回调函数
        val ivBack = activity.findViewById<View>(R.id.qn_iv_navigationbar_back)!!
        // Back is forwarded to the original page's navigation bar back root through onBackClick.
        ivBack.setOnClickListener { view -> onBackClick(activity, this@QuickLoginPage, view) }

        val btnOneKeyLogin = activity.findViewById<View>(R.id.qn_btn_one_key_login)!!
        btnOneKeyLogin.setOnClickListener { view -> onLoginClick(activity, this@QuickLoginPage, view) }

        val privacyCheckBox = activity.findViewById<View>(R.id.qn_checkbox_privacy_status) as CheckBox
        privacyCheckBox.setOnCheckedChangeListener { buttonView, isChecked -> onPrivacyCheckChanged(buttonView, isChecked) }

        // 赋值并替换 Loading View
        val sdkLoadingView = activity.findViewById<ViewGroup>(
                activity.getResources().getIdentifier("shanyan_view_onkeylogin_loading", "id", activity.getPackageName()))
        // 从之前的页面里替换 Loading View
        if (sdkLoadingView != null) {
            (sdkLoadingView.getParent() as ViewGroup).removeView(sdkLoadingView)
            // This runs only when the original page has its loading container. The container is
            // detached and emptied, then filled with this layout's qn_view_loading, which is
            // detached first because a view can have only one parent. The container is added last
            // to the content, so it draws above both the new layout and the 1x1 original page.
            val loadingView = activity.findViewById<ViewGroup>(R.id.qn_view_loading)!!
            (loadingView.getParent() as ViewGroup).removeView(loadingView)
            sdkLoadingView.removeAllViews()
            sdkLoadingView.addView(loadingView)
            activityContent.addView(sdkLoadingView)
        }

        // 运营商及隐私条款处理
        SingletonHolder.getInstance()
        LogUtil.logDebug("ProcessShanYanLogger", "getOperatorType")
        // The operator name is compared with the enum constant names. Any other value falls back
        // to UNKNOWN_OPERATOR, whose privacyName and privacyURL then feed the privacy text.
        val operatorName = OperatorInfo.getInstance().getOperator(
                activity.applicationContext)
        var operatorType: OperatorType
        if (operatorName == OperatorType.CTCC.name) {
            operatorType = OperatorType.CTCC
        } else if (operatorName == OperatorType.CMCC.name) {
            operatorType = OperatorType.CMCC
        } else if (operatorName == OperatorType.CUCC.name) {
            operatorType = OperatorType.CUCC
        } else {
            operatorType = OperatorType.UNKNOWN_OPERATOR
        }
        val tvPrivacyText = activity.findViewById<View>(R.id.qn_tv_privacy_text) as PrivacyTextView
        tvPrivacyText.setInnerPrivacyText(operatorType.privacyName, operatorType.privacyURL)

        // 前端回调处理
        setPrivacyCheckBoxCall = { isChecked ->
            run {
                (activity.findViewById<View>(R.id.qn_checkbox_privacy_status) as CheckBox).isChecked = isChecked
                Unit
            }
        }
        // Closing clicks the original back root, the same path as onBackClick. Both global
        // callbacks capture this activity, so they act on whichever page called setupView last.
        closeActivityCall = {
            val view = activity.findViewById<View>(
                    activity.getResources().getIdentifier("shanyan_view_navigationbar_back_root", "id", activity.getPackageName()))!!
            view.performClick()
        }
    }

    /**
     * Both original views are looked up with !!, so a page that lacks either of them throws
     * NullPointerException.
     */
    fun copyTipTexts() {
        // 讲原始页面的文本复制到目标 Activity
        val qnTvIdentifyTip = activity.findViewById<View>(R.id.qn_tv_identify_tip) as TextView
        qnTvIdentifyTip.text = activity.findViewById<TextView>(
                activity.getResources().getIdentifier("shanyan_view_identify_tv", "id", activity.getPackageName()))!!.text
        val qnTvPerCode = activity.findViewById<View>(R.id.qn_tv_per_code) as TextView
        qnTvPerCode.text = activity.findViewById<TextView>(
                activity.getResources().getIdentifier("shanyan_view_tv_per_code", "id", activity.getPackageName()))!!.text
    }

    companion object {

        /**
         * Resolves the original back root by name and clicks it, so the original page's own click
         * handling runs.
         */
        private fun onBackClick(activity: Activity, page: QuickLoginPage, view: View) {
            val navigationBarBackRootView = activity.findViewById<View>(
                    page.activity.getResources().getIdentifier("shanyan_view_navigationbar_back_root", "id", page.activity.getPackageName()))!!
            navigationBarBackRootView.performClick()
        }

        /**
         * Without a privacyAlertDialogBuilder, the login action runs at once. With one, the dialog
         * is shown first, and the action runs only if the box is checked when the dialog is
         * dismissed. Dismissing it unchecked does nothing and shows no toast.
         */
        private fun onLoginClick(activity: Activity, page: QuickLoginPage, view: View) {
            val alertDialogBuilder = qUIConfig?.loginPage?.privacyAlertDialogBuilder
            val privacyCheckBox = activity.findViewById<View>(R.id.qn_checkbox_privacy_status) as CheckBox
            // The checkbox is read when the action runs, not when the button is clicked. If it is
            // checked, the click goes to the original one-key login button. If not, checkTipText
            // or the built-in default text is shown.
            val loginAction = {
                if (privacyCheckBox.isChecked) {
                    val oneKeyLoginButtonView = activity.findViewById<View>(
                            page.activity.getResources().getIdentifier("shanyan_view_bt_one_key_login", "id", page.activity.getPackageName()))!!
                    oneKeyLoginButtonView.performClick()
                } else {
                    val tipText = qUIConfig?.loginPage?.checkTipText ?: "请同意隐私协议"
                    Toast.makeText(activity, tipText, Toast.LENGTH_SHORT).show()
                }
            }
            if (alertDialogBuilder == null) {
                loginAction()
            } else {
                val alertDialog = alertDialogBuilder.show(activity)
                alertDialog.setOnDismissListener { dialog -> onDialogDismiss(privacyCheckBox, loginAction, dialog) }
            }
        }

        private fun onDialogDismiss(privacyCheckBox: CheckBox, loginAction: Function0<Any>, dialog: DialogInterface) {
            if (privacyCheckBox.isChecked) {
                loginAction.invoke()
            }
        }

        /**
         * The lookup starts from the root view of the changed box, and the safe call makes this a
         * no-op when the original checkbox is absent.
         */
        private fun onPrivacyCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // 同步到原始页面的隐私勾选框，原始页面的登录按钮以它为准
            buttonView.rootView.findViewById<CheckBox>(buttonView.resources.getIdentifier(
                    "shanyan_view_privacy_checkbox", "id", buttonView.context.packageName))?.isChecked = isChecked
        }
    }
}
