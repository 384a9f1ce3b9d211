package login.hook

import com.qiniu.qlogin_core.QCallback
import com.qiniu.qlogin_core.inner.CoroutineScopeWrap

class PreMobileBackgroundLambda(
    private val owner: OneKeyLoginManager,
    private val callback: QCallback<Void?>?
) : (CoroutineScopeWrap) -> Unit {
    override fun invoke(wrap: CoroutineScopeWrap) {
        wrap.doWork {
            owner.initProviders()
            // Each provider the backend listed (sdkInfo set) is prepared in order; if one throws,
            // the rest is skipped and onError gets its code.
            if (owner.cmccLogin.sdkInfo != null) owner.cmccLogin.preMobile()
            if (owner.chuanglanLogin.sdkInfo != null) owner.chuanglanLogin.preMobile()
            callback?.onSuccess(null)
        }
        wrap.catchError(PreMobileErrorHandler(callback))
    }
}
