/*
 * Gives the wrapper a work block that sets up the owner's providers and logs a debug line;
 * PrintStackTraceHandler only prints errors.
 */
package login.hook

import com.qiniu.qlogin_core.inner.CoroutineScopeWrap
import com.qiniu.qlogin_core.inner.QLogUtil

class InitBackgroundLambda(private val owner: OneKeyLoginManager) : (CoroutineScopeWrap) -> Unit {
    override fun invoke(wrap: CoroutineScopeWrap) {
        wrap.doWork {
            owner.initProviders()
            QLogUtil.d(" OneKeyLoginInner init(context: Context")
        }
        wrap.catchError(PrintStackTraceHandler)
    }
}
