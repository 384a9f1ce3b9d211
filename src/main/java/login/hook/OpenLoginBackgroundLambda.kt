/*
 * Sets up providers, then passes the current login's auth result for the given activity to the
 * callback; OpenLoginErrorHandler reports errors.
 */
package login.hook

import android.app.Activity
import com.qiniu.qlogin_core.QCallback
import com.qiniu.qlogin_core.inner.CoroutineScopeWrap

class OpenLoginBackgroundLambda(
    private val owner: OneKeyLoginManager,
    private val activity: Activity,
    private val callback: QCallback<String>?
) : (CoroutineScopeWrap) -> Unit {
    override fun invoke(wrap: CoroutineScopeWrap) {
        wrap.doWork {
            owner.initProviders()
            // Throws NullPointerException when currentLogin is null after setup.
            val result = owner.currentLogin!!.openLoginAuth(activity)
            callback?.onSuccess(result)
        }
        wrap.catchError(OpenLoginErrorHandler(callback))
    }
}
