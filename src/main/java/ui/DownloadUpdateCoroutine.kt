/*
 * Downloads the app's update APK for UpdateActivity. execute asks MangaApi for the latest
 * version's URL and hands it to the activity on the main thread, then streams the response into
 * the activity's apkFile on the caller's dispatcher. Meanwhile show sends the size, bytes done and
 * percentage to the views on Main. invoke lets Java's launch builder run the work as a suspend
 * lambda. A companion AtomicBoolean, shared by every instance, allows one download at a time, and
 * any exception is logged and ends the run.
 */
package ui

import android.text.format.Formatter
import android.view.View
import api.MangaApi
import com.galdedor.mangaslayer.UpdateActivity
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * The update download UpdateActivity launches from Java (the block of BuildersKt.launch): asks the API
 * for the latest version, keeps its APK address in `updateUrl` and downloads the APK into `apkFile`,
 * showing size, progress and percentage.
 */
class DownloadUpdateCoroutine(
    private val activity: UpdateActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : Function2<CoroutineScope, Continuation<in Unit>, Any?> {

    /**
     * Starts execute as a coroutine tied to completion, and returns COROUTINE_SUSPENDED if it
     * suspends, else its result.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        suspend { execute() }.startCoroutineUninterceptedOrReturn(completion)

    /** A second call while a download runs returns at once. */
    suspend fun execute() {
        // compareAndSet switches false to true for exactly one caller, and every other caller
        // returns without touching the screen.
        if (!running.compareAndSet(false, true)) return
        try {
            download()
        } catch (e: Exception) {
            Timber.w(e, "update download failed")
        } finally {
            // Cleared in finally so that a failed or cancelled run still lets the next attempt
            // start.
            running.set(false)
        }
    }

    private suspend fun download() {
        // A null url ends the run quietly, before anything on screen changes.
        val url = Injekt.get<MangaApi>().version().url ?: return
        // apkFile is set in onCreate after the launch, so it is read on the main thread.
        val file = withContext(Dispatchers.Main) {
            // Once updateUrl is set, UpdateClickListener's download button opens this URL instead
            // of starting another download.
            activity.updateUrl = url
            activity.progressContainer.visibility = View.VISIBLE
            activity.installUpdateButton.isEnabled = false
            activity.apkFile
        }
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code} for $url" }
            val body = response.body!!
            // contentLength is -1 when the server sends no length, so the percentage then stays 0
            // until the final 100.
            val total = body.contentLength()
            var done = 0L
            // Starts at -1 so the first chunk always updates the views. After that a view update
            // happens only when the whole percent changes, so a 10 MB file gives about 100 updates
            // rather than one for every 8 KB read.
            var shown = -1
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        done += read
                        val percent = if (total > 0) (done * 100 / total).toInt() else 0
                        if (percent != shown) show(done, total, percent).also { shown = percent }
                    }
                }
            }
            // The final update passes done as the total, so the size shows the bytes written even
            // when the length was unknown.
            show(done, done, 100)
            withContext(Dispatchers.Main) { activity.installUpdateButton.isEnabled = true }
        }
    }

    /**
     * Every view write goes through Main because the copy loop runs on the caller's dispatcher,
     * which is IO when UpdateClickListener starts it.
     */
    private suspend fun show(done: Long, total: Long, percent: Int) = withContext(Dispatchers.Main) {
        activity.downloadSizeView.text = if (total > 0) Formatter.formatShortFileSize(activity, total) else ""
        activity.downloadProgressView.text = Formatter.formatShortFileSize(activity, done)
        activity.downloadPercentageView.text = "$percent%"
        activity.progressBar.progress = percent
    }

    companion object {
        private val running = AtomicBoolean(false)
    }
}
