/*
 * Adapts a callback-driven one-key phone login SDK to suspending Kotlin calls. Each suspend method
 * wraps its work in suspendCoroutine and stores a listener that holds the continuation in the
 * shared AuthSession singleton. The call returns when that listener's onResult resumes it, or
 * throws if setup itself throws. init stores the application context that preMobile, openLoginAuth
 * and mobileAuth later read from the session, so init has to run first. Non-success codes reach
 * callers as QOneKeyException values built by createException, and the plain methods forward
 * debug, operator, cache and timeout settings.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import app.auth.AuthSession
import app.auth.StartupReporter
import app.callback.AuthenticationListener
import app.callback.InitListener
import app.callback.OneKeyLoginListener
import app.callback.OpenLoginAuthListener
import app.callback.PhoneInfoListener
import app.config.SdkConfig
import app.config.SingletonHolder
import app.helper.AuthPageConfig
import app.helper.LoginManager
import app.helper.OperatorInfo
import app.helper.PackageUtils
import app.helper.PhoneInfoHelper
import app.helper.SdkStatsReporter
import app.support.LogUtil
import app.support.SystemUtils
import com.cmic.gen.sdk.auth.c_2
import com.qiniu.qlogin_core.IOneKeyLogin
import com.qiniu.qlogin_core.getQUIConfig
import com.qiniu.qlogin_core.inner.QLogUtil
import com.qiniu.qlogin_core.inner.QOneKeyException
import com.qiniu.qlogin_core.inner.mode.SDKInfo
import com.sdk.base.module.manager.SDKManager
import com.unikuwei.mianmi.account.shield.UniAccountHelper
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * Its only own state is sdkInfo; all other login state lives in the AuthSession and SdkConfig
 * singletons, so every instance shares it.
 */
internal class OneKeyLoginImpl : IOneKeyLogin {
    override var sdkInfo: SDKInfo? = null
    /**
     * Suspends until InitCallback receives a result; if setup throws, the catch block resumes the
     * caller with that exception instead.
     */
    override suspend fun init(context: Context, sdkInfo: SDKInfo) = suspendCoroutine<Unit> {
        this.sdkInfo = sdkInfo
        SingletonHolder.getInstance()
        val appId = sdkInfo.app_id
        val initCallback = InitCallback(it, this)
        val authSession = AuthSession.getInstance()
        val appContext: Context = context.applicationContext
        try {
            LogUtil.logDebug("ProcessShanYanLogger", "initialization")
            authSession.initCallback = initCallback
            authSession.context = appContext
            SdkConfig.state = 0
            val runningTarget = 1
            // The executor, SDK init and reporter run only when isTargetProcess accepts stage 1
            // for the application context; otherwise only the callback and context are stored.
            if (SystemUtils.isTargetProcess(runningTarget, appContext)) {
                LogUtil.logDebug("ProcessShanYanLogger", "initialization start_version", "2.3.5.3", "_appId", appId, "_packageSign", PackageUtils.getSignatureMd5(appContext), "_packageName", PackageUtils.getPackageName(appContext))
                // The single-thread executor is created only once and reused by later calls, so
                // tasks submitted to it run one at a time in submission order.
                if (authSession.executor == null) {
                    authSession.executor = Executors.newSingleThreadExecutor()
                }
                authSession.initSdk(appContext, appId)
                val reporter = StartupReporter(authSession, 1)
                val initStarted = SdkConfig.initStarted
                // getAndSet checks and marks the flag in one atomic step. The first init submits
                // the StartupReporter, and any later init finds the flag already true and only
                // logs a warning; nothing shown here resets it.
                if (!initStarted.getAndSet(true)) {
                    authSession.executor.execute(reporter)
                } else {
                    LogUtil.logWarn("ExceptionShanYanTask", "initialization is in progress")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.logWarn("ExceptionShanYanTask", "initialization Exception_e", e)
            it.resumeWithException(e)
        }
    }


    /**
     * Reads context and genAuthnHelper from the session, so init must have run. The helper gets
     * both, plus mode 0, before the stage 2 check.
     */
    override suspend fun preMobile() = suspendCoroutine<Unit> {
        SingletonHolder.getInstance()
        val preLoginCallback = PreLoginCallback(it, this)
        val authSession = AuthSession.getInstance()
        try {
            LogUtil.logDebug("ProcessShanYanLogger", "getPhoneInfo")
            authSession.preLoginCallback = preLoginCallback
            val phoneInfoHelper = PhoneInfoHelper.getInstance()
            val context = authSession.context
            val authnHelper = authSession.genAuthnHelper
            phoneInfoHelper.context = context
            phoneInfoHelper.authnHelper = authnHelper
            phoneInfoHelper.mode = 0

            val runningTarget = 2
            if (SystemUtils.isTargetProcess(runningTarget, context)) {
                // Both clocks are recorded: uptimeMillis is monotonic and unaffected by wall-clock
                // changes, while currentTimeMillis gives the calendar time.
                val startUptimeMillis = SystemClock.uptimeMillis()
                authSession.startStage(
                    2,
                    null,
                    startUptimeMillis,
                    System.currentTimeMillis()
                )
                // The permission names are passed as varargs through the spread operator.
                SystemUtils.checkPermissions(
                    authSession.context,
                    *arrayOf(
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.ACCESS_WIFI_STATE",
                        "android.permission.CHANGE_NETWORK_STATE",
                        "android.permission.CHANGE_WIFI_STATE",
                        "android.permission.READ_PHONE_STATE"
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.logWarn("ExceptionShanYanTask", "getPhoneInfo Exception", e)
            it.resumeWithException(e)
        }
    }
    /**
     * Builds the page config from getQUIConfig; when that returns null, a default builder is used
     * and quiEnabled keeps its default.
     */
    override suspend fun openLoginAuth(activity: Activity) = suspendCoroutine<String> {
        val authPageConfigBuilder = AuthPageConfig.UiConfigBuilder()
        val config = getQUIConfig()
        if (config != null) {
            val dialogStyle = config.loginPage?.dialogStyleConfig
            // Dialog mode and dimAmount are set only when both loginPage and its dialogStyleConfig
            // are present.
            if (config.loginPage != null && dialogStyle != null) {
                authPageConfigBuilder.dimAmount = dialogStyle.dialogDimAmount
                val width = dialogStyle.dialogWidth
                val height = dialogStyle.dialogHeight
                val dialogX = dialogStyle.dialogX
                val dialogY = dialogStyle.dialogY
                val bottom = dialogStyle.isDialogBottom
                authPageConfigBuilder.apply {
                    this.dialogMode = true
                    this.dialogWidth = width
                    this.dialogHeight = height
                    this.dialogX = dialogX
                    this.dialogY = dialogY
                    this.dialogBottom = bottom
                }
            }
            val inAnim = config.loginPage?.actInAnimalResName
            val outAnim = config.loginPage?.actOutAnimalResName

            if ((inAnim?.length ?: 0 > 0) || ((outAnim?.length ?: 0) > 0)) {
                authPageConfigBuilder.actInAnim = config.loginPage?.actInAnimalResName
                authPageConfigBuilder.actOutAnim = config.loginPage?.actOutAnimalResName
            }
            // quiEnabled is set whenever a config exists, even if no dialog or animation field was
            // applied.
            authPageConfigBuilder.quiEnabled = true
        }
        val authPageConfig = AuthPageConfig(authPageConfigBuilder)
        SingletonHolder.getInstance()
        LogUtil.logDebug("UIShanYanTask", "setAuthThemeConfig shanPortraitYanUIConfig", authPageConfig.toString())
        val authSession = AuthSession.getInstance()
        // Both other configs are cleared before the new one is stored, so settings from an earlier
        // call do not stay in the session.
        authSession.pendingConfig = null
        authSession.fallbackConfig = null
        authSession.authPageConfig = authPageConfig
        SingletonHolder.getInstance()
        // Both listeners wrap the same continuation: AuthResultCallback only fails the call, and
        // LoginTokenCallback resumes it with the token.
        val openLoginCallback: OpenLoginAuthListener? = AuthResultCallback(it, this)
        val loginCallback: OneKeyLoginListener? = LoginTokenCallback(it, this)
        val authSession2 = AuthSession.getInstance()
        try {
            LogUtil.logDebug("ProcessShanYanLogger", "openLoginAuth")
            authSession2.openLoginStarted = true
            authSession2.openLoginCallback = openLoginCallback
            authSession2.loginCallback = loginCallback
            val context = authSession2.context
            val runningTarget = 3
            // Stage 3 is the same check mobileAuth uses; the page is opened only when it passes.
            if (SystemUtils.isTargetProcess(runningTarget, context)) {
                LoginManager.getInstance().openLoginAuth()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.logWarn("ExceptionShanYanTask", "openLoginAuth Exception", e)
            it.resumeWithException(e)
        }
    }
    /**
     * Resumes with the token string through TokenCallback, which is stored in the session before
     * the stage 3 check.
     */
    override suspend fun mobileAuth(): String = suspendCoroutine {
        SingletonHolder.getInstance()
        val tokenCallback = TokenCallback(it, this)
        val authSession = AuthSession.getInstance()
        try {
            LogUtil.logDebug("ProcessShanYanLogger", "startAuthentication")
            authSession.tokenCallback = tokenCallback
            val context = authSession.context
            val runningTarget = 3
            if (SystemUtils.isTargetProcess(runningTarget, context)) {
                // Passes the session executor, which init creates, together with both the
                // monotonic and the wall-clock timestamps.
                SdkStatsReporter.getInstance().report(authSession.executor, SystemClock.uptimeMillis(), System.currentTimeMillis())
                SystemUtils.checkPermissions(
                    authSession.context,
                    *arrayOf(
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.ACCESS_WIFI_STATE",
                        "android.permission.CHANGE_NETWORK_STATE",
                        "android.permission.CHANGE_WIFI_STATE",
                        "android.permission.READ_PHONE_STATE"
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.logWarn("ExceptionShanYanTask", "startAuthentication Exception", e)
            it.resumeWithException(e)
        }
    }
    /**
     * One call sets the flag in SdkConfig and the log switch of three underlying SDKs to the same
     * value.
     */
    override fun setDebug(debug: Boolean) {
        SingletonHolder.getInstance()
        SdkConfig.debugEnabled = debug
        SDKManager.setDebug(debug)
        UniAccountHelper.getInstance().setLogEnable(debug)
        c_2.setDebugMode(debug)
    }
    /**
     * Returns whatever string OperatorInfo gives for this context, with no mapping here.
     */
    override fun getOperatorType(context: Context): String {
        SingletonHolder.getInstance()
        LogUtil.logDebug("ProcessShanYanLogger", "getOperatorType")
        return OperatorInfo.getInstance().getOperator(context)
    }
    /**
     * Delegates to the session using the context passed in, not the one stored by init.
     */
    override fun clearScripCache(context: Context) {
        SingletonHolder.getInstance()
        val authSession = AuthSession.getInstance()
        authSession.clearScripCache(context)
    }
    /**
     * Stored as given, with no range check, so zero or negative values pass through unchanged.
     */
    override fun setTimeOutForPreLogin(timeout: Int) {
        SingletonHolder.getInstance()
        LogUtil.logDebug("ProcessShanYanLogger", "setTimeOutForPreLogin", timeout)
        SdkConfig.preLoginTimeout = timeout
    }
    companion object {
        // Uses the "innerCode" of a JSON message if present, otherwise the offset SDK code.
        private fun createException(owner: OneKeyLoginImpl, errCode: Int, jsonStr: String): QOneKeyException {
            // For example, errCode 1023 with a non-JSON message gives code 20001023, while the
            // same code with message {"innerCode":5} gives 5. The owner parameter is not read in
            // the body.
            var qException = QOneKeyException(errCode + 20000000, jsonStr)
            try {
                val jsonObject = JSONObject(jsonStr)
                // Whenever jsonStr parses as a JSON object, its "innerCode" replaces the offset
                // code. When "innerCode" is absent or not numeric, or parsing fails, the offset
                // code from above is kept.
                val innerCode = jsonObject.optInt("innerCode", qException.code)
                qException = QOneKeyException(innerCode, jsonStr)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Logs the original SDK code and message, not the mapped code.
            QLogUtil.d("QOneKeyException-origin-error $errCode $jsonStr")
            return qException
        }
    }
    class InitCallback(private val continuation: Continuation<Unit>, private val owner: OneKeyLoginImpl) : InitListener {
        override fun onResult(errCode: Int, msg: String) {
            // Only 1022 counts as success; any other code fails the init call.
            if (errCode == 1022) {
                continuation.resume(Unit)
            } else {
                continuation.resumeWithException(createException(owner, errCode, msg))
            }
        }
    }
    class TokenCallback(private val continuation: Continuation<String>, private val owner: OneKeyLoginImpl) : AuthenticationListener {
        override fun onResult(errCode: Int, msg: String) {
            if (errCode == 2000) {
                // optString returns an empty string when "token" is missing, so a success code can
                // still yield an empty token.
                continuation.resume(JSONObject(msg).optString("token"))
            } else {
                continuation.resumeWithException(createException(owner, errCode, msg))
            }
        }
    }
    class AuthResultCallback(private val continuation: Continuation<String>, private val owner: OneKeyLoginImpl) : OpenLoginAuthListener {
        override fun onResult(errCode: Int, message: String) {
            // On 1000 the continuation is left untouched so that LoginTokenCallback can resume it
            // with the token; any other code fails the call here.
            if (errCode == 1000) {
            } else {
                continuation.resumeWithException(createException(owner, errCode, message))
            }
        }
    }
    class LoginTokenCallback(private val continuation: Continuation<String>, private val owner: OneKeyLoginImpl) : OneKeyLoginListener {
        override fun onResult(errCode: Int, message: String) {
            if (errCode == 1000) {
                // Uses the same success code as AuthResultCallback but resumes with the "token"
                // field, or an empty string if it is absent.
                continuation.resume(JSONObject(message).optString("token"))
            } else {
                continuation.resumeWithException(createException(owner, errCode, message))
            }
        }
    }
    class PreLoginCallback(private val continuation: Continuation<Unit>, private val owner: OneKeyLoginImpl) : PhoneInfoListener {
        override fun onResult(errCode: Int, msg: String) {
            // Uses the same success code, 1022, as InitCallback.
            if (errCode == 1022) {
                continuation.resume(Unit)
            } else {
                continuation.resumeWithException(createException(owner, errCode, msg))
            }
        }
    }
}
