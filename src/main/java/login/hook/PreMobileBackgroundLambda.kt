package login.hook

import com.qiniu.qlogin_core.QCallback
import com.qiniu.qlogin_core.inner.CoroutineScopeWrap

class PreMobileBackgroundLambda(
    private val owner: OneKeyLoginManager,
    private val callback: QCallback<Void>?
) : (CoroutineScopeWrap) -> Unit {
    override fun invoke(wrap: CoroutineScopeWrap) {
        wrap.doWork {
            owner.initProviders()
            // Both providers are prepared in order; if the first throws, the second is skipped.
            owner.cmccLogin.preMobile()
            owner.chuanglanLogin.preMobile()

        }
        wrap.catchError(PreMobileErrorHandler(callback))
    }
}
