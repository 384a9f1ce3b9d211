/*
 * Hands the error code and message to a non-null callback, sending an empty string for a null
 * message.
 */
package login.hook

import com.qiniu.qlogin_core.QCallback
import com.qiniu.qlogin_core.inner.getCode

class PreMobileErrorHandler(private val callback: QCallback<Void?>?) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        callback?.onError(e.getCode(), e.message ?: "")
    }
}
