/*
 * Logs a caught throwable through Timber at error priority, stack trace included.
 */
package logging

import timber.log.Timber

object AppLog {
    fun reportError(error: Throwable) = Timber.e(error)
}
