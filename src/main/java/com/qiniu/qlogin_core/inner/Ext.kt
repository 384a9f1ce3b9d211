/*
 * Runs caller-defined coroutine work through a wrapper and maps throwables to numeric codes.
 * backGround gives the caller a fresh CoroutineScopeWrap to set up, then calls work, error on any
 * exception, and complete in every case.
 */
package com.qiniu.qlogin_core.inner

import com.qiniu.qlogin_core.inner.http.NetBzException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("DeferredResultUnused")
fun backGround(
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    block: (wrap: CoroutineScopeWrap) -> Unit
) {
    GlobalScope.launch(dispatcher) {
        val wrap = CoroutineScopeWrap()
        // This runs before the try, so only exceptions from work reach error.
        block(wrap)
        try {
            wrap.work(this);
        } catch (e: Exception) {
            e.printStackTrace();
            wrap.error(e);
        } finally {
            wrap.complete();
        }
    }
}


fun Throwable.getCode(): Int {
    if (this is QOneKeyException) return code;
    // For example, httpCode 200 with bzCode 5 gives 20000005, and httpCode 404 is returned as 404.
    if (this is NetBzException) return if (this.httpCode != 200) this.httpCode else 20000000 + this.bzCode;
    if (this is SocketTimeoutException) return 10001007
    if (this is UnknownHostException) return 10001007
    return -1;
}
