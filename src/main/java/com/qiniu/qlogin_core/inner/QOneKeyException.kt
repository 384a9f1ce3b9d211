/*
 * Exception that carries an integer code alongside its message.
 */
package com.qiniu.qlogin_core.inner

class QOneKeyException(val code: Int, message: String) : Exception(message)
