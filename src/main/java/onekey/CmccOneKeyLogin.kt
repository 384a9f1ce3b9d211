/*
 * Adapts the China Mobile one-key login SDK to the IOneKeyLogin interface. init must run first,
 * because every other call except setDebug goes through mGenAuthnHelper, and the calls that pass
 * credentials read sdkInfo with !!. preMobile, openLoginAuth and mobileAuth each turn the SDK's
 * one-shot GenTokenListener callback into a suspending call through suspendCoroutine. A resultCode
 * of "103000" resumes normally and anything else throws QOneKeyException. The shared companion
 * loginClickListener receives the auth page's login-button events.
 */
package onekey

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.cmic.gen.sdk.auth.GenAuthnHelper
import com.cmic.gen.sdk.auth.GenTokenListener
import com.cmic.gen.sdk.auth.c_2
import com.cmic.gen.sdk.view.GenAuthThemeConfig
import com.cmic.gen.sdk.view.GenLoginClickListener
import com.qiniu.qlogin_core.IOneKeyLogin
import com.qiniu.qlogin_core.OperatorType
import com.qiniu.qlogin_core.getQUIConfig
import com.qiniu.qlogin_core.inner.QOneKeyException
import com.qiniu.qlogin_core.inner.mode.SDKInfo
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

class CmccOneKeyLogin : IOneKeyLogin {
    /**
     * Until init assigns it, any access throws UninitializedPropertyAccessException.
     */
    lateinit var mGenAuthnHelper: GenAuthnHelper
    override var sdkInfo: SDKInfo? = null

    override suspend fun init(context: Context, sdkInfo: SDKInfo) {
        mGenAuthnHelper = GenAuthnHelper.getInstance(context)
        this.sdkInfo = sdkInfo
    }

    /**
     * Finishes with Unit on success; no phone data is returned to the caller.
     */
    override suspend fun preMobile() {
        return suspendCoroutine { continuation ->


            mGenAuthnHelper.getPhoneInfo(
                sdkInfo!!.app_id,
                sdkInfo!!.app_key,
                object : GenTokenListener {

                    override fun onGetTokenComplete(errCode: Int, jsonObject: JSONObject) {
                        // Only the string "103000" counts as success. Any other or missing code
                        // resumes with a QOneKeyException holding the listener's errCode and the
                        // whole JSON as text.
                        val code = jsonObject.opt("resultCode")
                        if (code == "103000") {
                            continuation.resume(Unit);
                        } else {
                            continuation.resumeWithException(QOneKeyException(errCode, jsonObject.toString()));
                        }
                    }
                })
        }
    }

    override suspend fun openLoginAuth(activity: Activity): String {
        return suspendCoroutine { continuation ->
            val builder = GenAuthThemeConfig.Builder()

            // The theme built here is applied to the helper before loginAuth starts, so it takes
            // effect for this auth page.
            val config = getQUIConfig()
            // With no UI config the auth page keeps the SDK's default animations.
            config?.apply {
                // Each setter receives both animation names. The in-check and out-check are
                // independent, so when both names are non-empty both setters run.
                if (!TextUtils.isEmpty(loginPage?.actInAnimalResName)) {
                    builder.setAuthPageActIn(
                        loginPage?.actInAnimalResName,
                        loginPage?.actOutAnimalResName
                    )
                }
                if (!TextUtils.isEmpty(loginPage?.actOutAnimalResName)) {
                    builder.setAuthPageActOut(
                        loginPage?.actInAnimalResName,
                        loginPage?.actOutAnimalResName
                    )
                }
            }
            // The SDK's own page is hidden under QCmccActivity's, whose privacy box gates the
            // login, so the SDK's box is always checked.
            builder.setPrivacyState(true)

            // The wrapper reads the companion listener when a click happens, not when it is built,
            // so a listener assigned later still gets events. A null listener means clicks are
            // ignored.
            builder.setLogBtnClickListener(object : GenLoginClickListener {
                override fun onLoginClickStart(context: Context?, jsonObject: JSONObject?) {
                    loginClickListener?.onLoginClickStart(context, jsonObject)
                }

                override fun onLoginClickComplete(context: Context?, jsonObject: JSONObject?) {
                    loginClickListener?.onLoginClickComplete(context, jsonObject)
                }
            })
            val authThemeConfig = builder.build()
            mGenAuthnHelper.setAuthThemeConfig(authThemeConfig);

            val tokenListener = object : GenTokenListener {
                override fun onGetTokenComplete(errCode: Int, jsonObject: JSONObject) {
                    val code = jsonObject.opt("resultCode")
                    // On success the auth activity is closed before the token is returned. On
                    // failure this listener does not close it.
                    if (code == "103000") {
                        mGenAuthnHelper.quitAuthActivity();
                        continuation.resume(jsonObject.optString("token"));
                    } else {
                        continuation.resumeWithException(QOneKeyException(errCode, jsonObject.toString()));
                    }
                }
            };

            mGenAuthnHelper.loginAuth(
                sdkInfo!!.app_id,
                sdkInfo!!.app_key,
                tokenListener
            )
        }
    }

    /**
     * Unlike openLoginAuth, this sets no theme and calls quitAuthActivity on no path; it only
     * resumes with the token.
     */
    override suspend fun mobileAuth(): String {
        return suspendCoroutine { continuation ->
            mGenAuthnHelper.mobileAuth(
                sdkInfo!!.app_id,
                sdkInfo!!.app_key,
                object : GenTokenListener {
                    override fun onGetTokenComplete(errCode: Int, jsonObject: JSONObject) {
                        val code = jsonObject.opt("resultCode");
                        if (code == "103000") {
                            continuation.resume(jsonObject.optString("token"));
                        } else {
                            continuation.resumeWithException(QOneKeyException(errCode, jsonObject.toString()));
                        }
                    }
                })
        }
    }

    override fun setDebug(debug: Boolean) {
        // This does not touch mGenAuthnHelper, so it can be called before init.
        c_2.setDebugMode(debug)
    }

    override fun getOperatorType(context: Context): String {
        // If the helper returns null, operatorCode is null and the result is UNKNOWN_OPERATOR.
        val networkInfo = mGenAuthnHelper.getNetworkType(context)
        val operatorCode = networkInfo?.optString("operatortype");
        // Returns the enum name rather than the enum itself; for example, "2" gives "CUCC".
        return when (operatorCode) {
            "1" -> OperatorType.CMCC.name;
            "2" -> OperatorType.CUCC.name;
            "3" -> OperatorType.CTCC.name;
            else -> OperatorType.UNKNOWN_OPERATOR.name;
        }
    }

    override fun clearScripCache(context: Context) {
        mGenAuthnHelper.delScrip();
    }

    override fun setTimeOutForPreLogin(seconds: Int) {
        // Converts seconds to milliseconds as a Long, so for example 5 becomes 5000L. The
        // multiplication is done in Long, so large second counts cannot overflow Int.
        mGenAuthnHelper.setOverTime(seconds * 1000L);
    }

    companion object {
        /**
         * Lives in the companion object, so every instance shares it and it outlives any single
         * login.
         */
        var loginClickListener: GenLoginClickListener? = null;
    }

}
