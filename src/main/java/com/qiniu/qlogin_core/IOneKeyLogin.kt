/*
 * Contract for each login provider: suspend init, pre-fetch, auth page and mobile auth calls, plus
 * plain setters and queries.
 */
package com.qiniu.qlogin_core

import android.app.Activity
import android.content.Context
import com.qiniu.qlogin_core.inner.mode.SDKInfo

interface IOneKeyLogin {

    /**
     * QAuth reads null here as a provider not in use.
     */
    var sdkInfo: SDKInfo?

    suspend fun init(context: Context, sdkInfo: SDKInfo)

    suspend fun preMobile()

    suspend fun openLoginAuth(activity: Activity): String
    suspend fun mobileAuth(): String
    fun setDebug(debug: Boolean)
    fun getOperatorType(context: Context): String
    fun clearScripCache(context: Context)
    /**
     * 设置预取号的缓存时间，可以根据场景安排
     */
    fun setTimeOutForPreLogin(time: Int)


}
