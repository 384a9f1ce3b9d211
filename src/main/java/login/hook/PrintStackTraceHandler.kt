/*
 * Error handler that only prints the throwable's stack trace.
 */
package login.hook

object PrintStackTraceHandler : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        e.printStackTrace()
    }
}
