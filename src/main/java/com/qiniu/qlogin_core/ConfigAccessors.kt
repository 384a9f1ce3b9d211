package com.qiniu.qlogin_core

// Kotlin-callable accessors over the vars in Config.kt.

fun getQUIConfig(): QUIConfig? = qUIConfig

fun setCloseActivityCall(call: (() -> Unit)?) {
    closeActivityCall = call
}

fun setSetPrivacyCheckBoxCall(call: ((Boolean) -> Unit)?) {
    setPrivacyCheckBoxCall = call
}
