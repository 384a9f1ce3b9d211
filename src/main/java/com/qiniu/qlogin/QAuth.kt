/*
 * Public static entry point for one-key phone login. It keeps one OneKeyLoginManager: init fills
 * its appId, appSecret and context, then every background call (init, pre-fetch, opening the auth
 * page, mobile auth) gets that same manager and reports through a QCallback. Cache, operator and
 * timeout calls go straight to the two providers inside the manager and use sdkInfo to tell which
 * of them are in use. UI config and the close and checkbox hooks go through the shared globals in
 * Config.kt.
 */
package com.qiniu.qlogin

import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import com.qiniu.qlogin_core.QCallback
import com.qiniu.qlogin_core.QUIConfig
import com.qiniu.qlogin_core.closeActivityCall
import com.qiniu.qlogin_core.qUIConfig
import com.qiniu.qlogin_core.setPrivacyCheckBoxCall
import com.qiniu.qlogin_core.inner.QLogUtil
import com.qiniu.qlogin_core.inner.backGround
import login.hook.ActivityRedirectInstrumentation
import login.hook.InitBackgroundLambda
import login.hook.MobileAuthBackgroundLambda
import login.hook.OneKeyLoginManager
import login.hook.OpenLoginBackgroundLambda
import login.hook.PreMobileBackgroundLambda
import kotlinx.coroutines.Dispatchers

object QAuth {
    /**
     * 核心Login实现
     */
    private val loginInner = OneKeyLoginManager()

    /**
     *
     * qlogin初始化操作
     *
     * @param context 一般使用application的context来调用该函数，如果有特殊用法，按照具体情况赋值
     * @param appID 一键登录的appID
     * @param appKey 一键登录的appKey
     */
    @JvmStatic
    fun init(context: Context, appID: String, appKey: String) {
        // The credentials and the context are all assigned before loginInner goes to the
        // background task, so the task starts with them already set.
        loginInner.appSecret = appKey
        loginInner.appId = appID

        // 通过反射替换ActivityThread中的Instrumentation
        try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread")
            currentActivityThreadMethod.isAccessible = true
            // currentActivityThread is static, so the object passed to invoke is ignored and the
            // running ActivityThread is returned.
            val currentActivityThread = currentActivityThreadMethod.invoke(activityThreadClass)
            val instrumentationField = activityThreadClass.getDeclaredField("mInstrumentation")
            instrumentationField.isAccessible = true
            // The current Instrumentation is kept and handed, with the context, to the
            // ActivityRedirectInstrumentation that takes its place in the field.
            val baseInstrumentation = instrumentationField.get(currentActivityThread) as Instrumentation
            instrumentationField.set(
                currentActivityThread,
                ActivityRedirectInstrumentation(baseInstrumentation, context)
            )
        } catch (e: Exception) {
            // A reflection failure is only printed, and init carries on without the replacement.
            e.printStackTrace()
        }

        loginInner.context = context
        // Init runs on the IO dispatcher; the other backGround calls here pass no dispatcher and
        // use the default.
        backGround(Dispatchers.IO, InitBackgroundLambda(loginInner))
    }

    /**
     * 预取号
     */
    @JvmStatic
    fun preMobile(callback: QCallback<Void?>?) {
        // The callback may be null; the result then goes nowhere.
        backGround(block = PreMobileBackgroundLambda(loginInner, callback))
    }

    /**
     * 此方法是设置用户自定义认证页UI。
     */
    @JvmStatic
    fun setUIConfig(config: QUIConfig?) {
        // PrivacyActivity reads this global in onCreate, so a change only affects pages opened
        // afterwards.
        qUIConfig = config
    }

    /**
     * 此方法是启动认证页面。
     */
    @JvmStatic
    fun openLoginAuth(activity: Activity, callback: QCallback<String>?) {
        backGround(block = OpenLoginBackgroundLambda(loginInner, activity, callback))
    }

    /**
     * 是否显示console log的输出。
     */
    @JvmStatic
    fun setDebug(debug: Boolean) {
        loginInner.chuanglanLogin.setDebug(debug)
        QLogUtil.isLogAble = debug
    }

    @JvmStatic
    fun closeAuthActivity() {
        // This does nothing until something has set closeActivityCall.
        closeActivityCall?.invoke()
    }

    /**
     * 设置隐私协议勾选框的值
     */
    @JvmStatic
    fun setPrivacyCheckBoxValue(value: Boolean) {
        setPrivacyCheckBoxCall?.invoke(value)
    }

    /**
     * 清空临时存储的认证key
     */
    @JvmStatic
    fun clearScripCache(context: Context) {
        // Only providers whose sdkInfo is set are cleared; lastInitTime goes to 0 in every case.
        if (loginInner.chuanglanLogin.sdkInfo != null) {
            loginInner.chuanglanLogin.clearScripCache(context)
        }
        if (loginInner.cmccLogin.sdkInfo != null) {
            loginInner.cmccLogin.clearScripCache(context)
        }
        loginInner.lastInitTime = 0
    }


    /**
     * 获取运营商信息，无可用SDK时返回空字符串
     */
    @JvmStatic
    fun getOperatorType(context: Context): String {
        // chuanglanLogin wins when both are set; with neither set the result is "".
        return if (loginInner.chuanglanLogin.sdkInfo != null) {
            loginInner.chuanglanLogin.getOperatorType(context)
        } else if (loginInner.cmccLogin.sdkInfo != null) {
            loginInner.cmccLogin.getOperatorType(context)
        } else {
            ""
        }
    }

    /**
     * 设置预取号有效时间
     */
    @JvmStatic
    fun setTimeOutForPreLogin(time: Int) {
        // The same time goes to both providers, whichever one is in use; as in clearScripCache,
        // the cmcc one only once its sdkInfo is set.
        if (loginInner.cmccLogin.sdkInfo != null) {
            loginInner.cmccLogin.setTimeOutForPreLogin(time)
        }
        loginInner.chuanglanLogin.setTimeOutForPreLogin(time)
    }

    @JvmStatic
    fun mobileAuth(callback: QCallback<String>?) {
        backGround(block = MobileAuthBackgroundLambda(loginInner, callback))
    }

}
