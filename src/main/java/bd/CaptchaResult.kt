package bd

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The outcome of one challenge shown in CFCaptchaActivity: the network thread that opened the
 * challenge waits on it, and the browser completes it once the clearance cookie is there.
 */
class CaptchaResult {
    private val done = CountDownLatch(1)

    @Volatile
    var solved = false
        private set

    fun complete(solved: Boolean) {
        this.solved = solved
        done.countDown()
    }

    /** True when the challenge was solved within the timeout. */
    fun await(timeout: Long, unit: TimeUnit): Boolean = done.await(timeout, unit) && solved
}
