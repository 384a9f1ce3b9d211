/*
 * Async result sink: onSuccess with data, or onError with a code and message.
 */
package com.qiniu.qlogin_core

interface QCallback<T> {

    fun onSuccess(data: T)

    fun onError(code: Int, msg: String)

}
