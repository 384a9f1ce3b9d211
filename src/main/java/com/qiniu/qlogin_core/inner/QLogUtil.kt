/*
 * Gates Android logging behind the shared isLogAble switch.
 */
package com.qiniu.qlogin_core.inner

import android.util.Log

object QLogUtil {
    var isLogAble = true;
    private val defaultTag = "QOneKeyLogin"

    fun d(tag: String, msg: String) {
        if (isLogAble) Log.d(tag, msg);
    }

    fun d(msg: String) {
        // Writes at error level, not debug, under defaultTag.
        if (isLogAble) Log.e(defaultTag, msg);
    }

}
