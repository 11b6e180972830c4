package bd

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** One challenge's outcome: the network thread waits on it, CFCaptchaActivity completes it. */
class CaptchaResult {
    private val done = CountDownLatch(1)
    @Volatile private var solved = false

    fun complete(solved: Boolean) {
        this.solved = solved
        done.countDown()
    }

    fun await(timeout: Long, unit: TimeUnit): Boolean = done.await(timeout, unit) && solved
}
