package com.qiniu.qlogin_core.inner

import kotlinx.coroutines.CoroutineScope

/**
 * Holds the steps backGround runs: work, then error on an exception, then complete.
 */
class CoroutineScopeWrap {
    var work: suspend CoroutineScope.() -> Unit = {}
    var error: (Throwable) -> Unit = {}
    var complete: () -> Unit = {}

    fun doWork(block: suspend CoroutineScope.() -> Unit) {
        work = block
    }

    fun catchError(block: (Throwable) -> Unit) {
        error = block
    }
}
