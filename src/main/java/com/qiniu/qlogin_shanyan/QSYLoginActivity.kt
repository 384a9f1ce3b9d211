/*
 * Runs the Shanyan one-key login screen with the same QuickLoginPage steps: setupView follows the
 * base onCreate, and tip texts are copied on every resume. Destroying the screen sets both shared
 * callbacks, closeActivityCall and setPrivacyCheckBoxCall, back to null.
 */
package com.qiniu.qlogin_shanyan

import android.os.Bundle
import app.login.QuickLoginPage
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity
import com.qiniu.qlogin_core.closeActivityCall
import com.qiniu.qlogin_core.setPrivacyCheckBoxCall

/**
 * Login view for Shanyan
 */
class QSYLoginActivity : ShanYanOneKeyActivity() {
    val helper by lazy { QuickLoginPage(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper.setupView()
    }

    override fun onResume() {
        super.onResume()
        helper.copyTipTexts()
    }

    override fun onDestroy() {
        super.onDestroy()
        closeActivityCall = null
        setPrivacyCheckBoxCall = null
    }
}
