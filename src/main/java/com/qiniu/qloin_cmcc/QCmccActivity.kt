/*
 * Replaces the SDK's authorization screen content with a configurable layout, but keeps the SDK's
 * own root view attached in a 1x1 slot so the custom buttons can trigger it by id. onCreate sets
 * orientation before super.onCreate and applies status bar and dialog styling from getQUIConfig.
 * It then swaps the layout, wires the back, login and privacy controls, and registers callbacks
 * with CmccOneKeyLogin and the core module. onResume copies the superclass field o into a text
 * view, and onDestroy clears every callback that onCreate registered.
 */
package com.qiniu.qloin_cmcc

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import com.cmic.gen.sdk.auth.GenAuthnHelper
import com.cmic.gen.sdk.view.GenLoginAuthActivity
import com.qiniu.qlogin.R
import com.qiniu.qlogin_core.OperatorType
import com.qiniu.qlogin_core.getQUIConfig
import com.qiniu.qlogin_core.setCloseActivityCall
import com.qiniu.qlogin_core.setSetPrivacyCheckBoxCall
import com.qiniu.qlogin_core.view.PrivacyTextView
import statusbar.StatusBarUtil
import onekey.CmccOneKeyLogin

class QCmccActivity : GenLoginAuthActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val configuration = getQUIConfig()?.loginPage
        // True only when the config explicitly sets isVerticalActivity to false; a missing config
        // or loginPage falls through to portrait.
        val forceHorizontal = configuration?.isVerticalActivity == false
        if (forceHorizontal) {
            // Orientation is requested before super.onCreate, and only when it differs from the
            // current request.
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        //设置状态栏
        configuration?.statusBarConfig?.let {
            StatusBarUtil.setStatusBarColor(this, it.statusBarColor)
            if (it.isLightColor) {
                StatusBarUtil.setLightStatusBar(this, false)
            } else {
                StatusBarUtil.setLightStatusBar(this, true)
            }
        }
        //设置弹窗样式
        configuration?.dialogStyleConfig?.let {
            // Sizes come in dp and go through dpToPx. Bottom placement applies dialogX as the
            // horizontal offset, and centered placement applies dialogY as the vertical offset.
            window.setDimAmount(it.dialogDimAmount)
            val layoutParams = window.attributes
            layoutParams.width = dpToPx(it.dialogWidth)
            layoutParams.height = dpToPx(it.dialogHeight)
            if (it.isDialogBottom) {
                layoutParams.gravity = Gravity.BOTTOM
                layoutParams.x = dpToPx(it.dialogX)
            } else {
                layoutParams.gravity = Gravity.CENTER
                layoutParams.y = dpToPx(it.dialogY)
            }
        }
        //把父ViewGroup清空
        val contentView = findViewById<ViewGroup>(android.R.id.content)!!
        // The SDK's root view is made non-clickable and hidden, then re-added further down, so its
        // buttons can still be found by id and clicked programmatically.
        val openLoginView = contentView.getChildAt(0)
        openLoginView?.isClickable = false
        openLoginView?.visibility = GONE
        contentView.removeAllViews()

        //自定义布局，否则使用默认布局
        val customLayoutId = getQUIConfig()?.loginPage?.customLayoutID ?: -1
        // A customLayoutID of 0 or more is inflated; -1 or a missing config uses the bundled
        // layout. Either layout must contain every qn_ id looked up below, because those lookups
        // use !! and throw if an id is absent.
        val inflateView = if (customLayoutId > -1) {
            LayoutInflater.from(this).inflate(getQUIConfig()?.loginPage?.customLayoutID ?: 0, null)
        } else {
            LayoutInflater.from(this).inflate(R.layout.qlogin_activity_quick_login, null)
        }
        val inflateViewParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        contentView.addView(inflateView, inflateViewParams)
        //把原来布局添加到新布局当中
        val openLoginViewParams = ViewGroup.LayoutParams(1, 1)
        contentView.addView(openLoginView, openLoginViewParams)
        //注册点击事件
        findViewById<View>(R.id.qn_iv_navigationbar_back)!!.setOnClickListener {
            // Calls the superclass's declared method a(Boolean) by reflection with true; this
            // throws NoSuchMethodException if GenLoginAuthActivity does not declare it.
            val onBackPressed =
                GenLoginAuthActivity::class.java.getDeclaredMethod("a", Boolean::class.java)
            onBackPressed.isAccessible = true
            onBackPressed.invoke(this@QCmccActivity, true)
        }
        findViewById<View>(R.id.qn_btn_one_key_login)!!.setOnClickListener {
            val privacyCheckBox = findViewById<View>(R.id.qn_checkbox_privacy_status) as CheckBox
            val privacyAlertDialogBuilder = getQUIConfig()?.loginPage?.privacyAlertDialogBuilder
            // With the box checked, the click is forwarded to the hidden SDK button
            // gen_id_btn_one_key_login. Otherwise a toast shows checkTipText, or a built-in
            // fallback text when that is null.
            val loginAction = {
                if (privacyCheckBox.isChecked) {
                    //真实的点击本机号登录
                    findViewById<View>(R.id.gen_id_btn_one_key_login)!!.performClick()
                } else {
                    Toast.makeText(
                        this@QCmccActivity,
                        getQUIConfig()?.loginPage?.checkTipText ?: "\u8bf7\u540c\u610f\u9690\u79c1\u534f\u8bae",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Without a dialog builder, login proceeds at once. Otherwise the dialog is shown, and
            // login continues only if the box is checked when it is dismissed; dismissing without
            // agreeing does nothing.
            if (privacyAlertDialogBuilder == null) {
                loginAction()
            } else {
                //弹窗关闭后若已勾选协议则继续登录
                privacyAlertDialogBuilder.show(this@QCmccActivity).setOnDismissListener {
                    if (privacyCheckBox.isChecked) {
                        loginAction()
                    }
                }
            }
        }
        findViewById<CheckBox>(R.id.qn_checkbox_privacy_status)!!.let { privacyCheckBox ->
            privacyCheckBox.setOnCheckedChangeListener { _, _ ->

            }
        }
        //隐藏加载视图并注册登录回调
        val loadingView = findViewById<ViewGroup>(R.id.qn_view_loading)!!
        // Starts hidden; LoginLoadingListener then shows and hides it around each SDK login click.
        loadingView.visibility = GONE
        CmccOneKeyLogin.loginClickListener =
            LoginLoadingListener(loadingView)

        //根据运营商修改协议文本和识别提示
        val networkInfo = GenAuthnHelper.getInstance(this)
            .getNetworkType(this)
        // Codes "1", "2" and "3" map to CMCC, CUCC and CTCC. Any other value, including the empty
        // string optString returns for a missing key, maps to UNKNOWN_OPERATOR.
        val operatorCode = networkInfo.optString("operatortype") ?: ""
        val operatorType = when (operatorCode) {
            "1" -> {
                (OperatorType.CMCC)
            }
            "2" -> {
                (OperatorType.CUCC)
            }
            "3" -> {
                (OperatorType.CTCC)
            }
            else -> {
                (OperatorType.UNKNOWN_OPERATOR)
            }
        }
        // Privacy link text, URL and identify tip all come from the matched OperatorType.
        findViewById<PrivacyTextView>(R.id.qn_tv_privacy_text)!!
            .setInnerPrivacyText(operatorType.privacyName, operatorType.privacyURL)
        findViewById<TextView>(R.id.qn_tv_identify_tip)!!.text = operatorType.identifyTip

        // Lets outside code tick the privacy box and close the page through the SDK close button.
        // These lambdas hold this activity until onDestroy clears them.
        setSetPrivacyCheckBoxCall {
            findViewById<CheckBox>(R.id.qn_checkbox_privacy_status)!!.isChecked = it
        }
        setCloseActivityCall {
            findViewById<View>(R.id.gen_id_iv_login_close)?.performClick()
        }
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    fun dpToPx(dp: Int): Int {
        val scale = resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }


    override fun onResume() {
        super.onResume()
        //设置认证码
        run {
            // Reads the superclass's private field o by reflection on every resume. The cast
            // throws if that field is null or not a String.
            val maskPhoneField =
                GenLoginAuthActivity::class.java.getDeclaredField("o")
            maskPhoneField.isAccessible = true
            val maskPhone = maskPhoneField.get(this) as String
            findViewById<TextView>(R.id.qn_tv_per_code)!!.text = maskPhone
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the three references registered in onCreate, so the static listener and core
        // callbacks don't keep the destroyed activity reachable.
        CmccOneKeyLogin.loginClickListener = null
        setCloseActivityCall(null)
        setSetPrivacyCheckBoxCall(null)
    }

}
