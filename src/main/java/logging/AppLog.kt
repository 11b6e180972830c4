package logging

import timber.log.Timber

/** Error reporting for the download screens. */
object AppLog {
    @JvmStatic
    fun reportError(error: Throwable) {
        Timber.e(error)
    }
}
