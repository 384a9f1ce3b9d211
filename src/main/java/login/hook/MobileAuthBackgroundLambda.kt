/*
 * Sets up providers, then passes the current login's mobile auth result to the callback;
 * MobileAuthErrorHandler reports errors.
 */
package login.hook

import com.qiniu.qlogin_core.QCallback
import com.qiniu.qlogin_core.inner.CoroutineScopeWrap

class MobileAuthBackgroundLambda(
    private val owner: OneKeyLoginManager,
    private val callback: QCallback<String>?
) : (CoroutineScopeWrap) -> Unit {
    override fun invoke(wrap: CoroutineScopeWrap) {
        wrap.doWork {
            owner.initProviders()
            // Throws NullPointerException when currentLogin is null after setup.
            val result = owner.currentLogin!!.mobileAuth()
            callback?.onSuccess(result)
        }
        wrap.catchError(MobileAuthErrorHandler(callback))
    }
}
