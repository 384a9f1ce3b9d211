package com.qiniu.qlogin_core

import android.app.Activity
import android.app.Dialog
import android.graphics.Color

/**
 * 认证页面与隐私协议页面的UI设置，通过 QAuth.setUIConfig 传入。
 * A null page config keeps the built-in layout in portrait.
 */
class QUIConfig {
    var loginPage: LoginPage? = null
    var privacyPage: PrivacyPage? = null

    /**
     * 认证页面设置
     */
    class LoginPage {
        /** false gives landscape. */
        var isVerticalActivity = true
        var statusBarConfig: StatusBarConfig? = null
        /** Set shows the page as a dialog. */
        var dialogStyleConfig: DialogStyleConfig? = null
        /** -1 uses the built-in layout; a custom layout must hold the same qn_* ids. */
        var customLayoutID = -1
        /** Shown on a login click; login goes on when it is dismissed with the box checked. */
        var privacyAlertDialogBuilder: PrivacyAlertDialogBuilder? = null
        /** Toast text when the privacy box is unchecked; null gives the default tip. */
        var checkTipText: String? = null
        /** anim resource names of the page's enter and exit animations. */
        var actInAnimalResName: String? = null
        var actOutAnimalResName: String? = null
    }

    /**
     * 隐私协议页面设置
     */
    class PrivacyPage {
        var isVerticalActivity = true
        var statusBarConfig: StatusBarConfig? = null
        /** -1 uses the built-in layout; a custom layout must hold the same ids. */
        var customLayoutID = -1
    }

    /**
     * 状态栏设置
     */
    class StatusBarConfig {
        var statusBarColor = Color.WHITE
        /** true gives light (white) status bar icons and text, false dark ones. */
        var isLightColor = false
    }

    /**
     * 弹窗样式设置，尺寸与位置单位为 dp
     */
    class DialogStyleConfig {
        var dialogDimAmount = 0.5f
        var dialogWidth = 300
        var dialogHeight = 400
        var dialogX = 0
        var dialogY = 0
        /** true pins the dialog to the bottom, false centres it. */
        var isDialogBottom = false
    }

    /**
     * 隐私协议弹窗，由接入方实现
     */
    interface PrivacyAlertDialogBuilder {
        fun show(activity: Activity): Dialog
    }
}
