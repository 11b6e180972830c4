package ui

import android.text.format.Formatter
import android.view.View
import api.MangaApi
import com.galdedor.mangaslayer.UpdateActivity
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * The update download that UpdateActivity launches (from Java, as the block of
 * BuildersKt.launch): asks the API for the latest version, keeps its APK address in
 * `updateUrl`, and downloads the APK into `apkFile`, showing size, progress and percentage.
 */
class DownloadUpdateCoroutine(
    private val activity: UpdateActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : Function2<CoroutineScope, Continuation<in Unit>, Any?> {

    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        suspend { execute() }.startCoroutineUninterceptedOrReturn(completion)

    /** Runs the version request and the download; a second call while one runs returns at once. */
    suspend fun execute() {
        if (!running.compareAndSet(false, true)) return
        try {
            download()
        } catch (e: Exception) {
            Timber.w(e, "update download failed")
        } finally {
            running.set(false)
        }
    }

    private suspend fun download() {
        val info = Injekt.get<MangaApi>().version()
        val url = apkUrl(info.url ?: return)
        // Read on the main thread, after onCreate has set apkFile.
        val file: File = withContext(Dispatchers.Main) {
            activity.updateUrl = url
            activity.progressContainer.visibility = View.VISIBLE
            activity.installUpdateButton.isEnabled = false
            activity.progressBar.max = 100
            activity.progressBar.progress = 0
            activity.apkFile
        }
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code} for $url")
            val body = response.body!!
            val total = body.contentLength()
            var done = 0L
            var shownPercent = -1
            var shownBytes = 0L
            file.parentFile?.mkdirs()
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        done += read
                        val percent = if (total > 0) (done * 100 / total).toInt() else 0
                        // Redraw only when the percentage moves (or every 256 KB of an unknown length).
                        if (percent != shownPercent || (total <= 0 && done - shownBytes >= 256 * 1024)) {
                            shownPercent = percent
                            shownBytes = done
                            show(done, total, percent)
                        }
                    }
                }
            }
            show(done, if (total > 0) total else done, 100)
            withContext(Dispatchers.Main) { activity.installUpdateButton.isEnabled = true }
        }
    }

    private suspend fun show(done: Long, total: Long, percent: Int) = withContext(Dispatchers.Main) {
        activity.downloadSizeView.text = if (total > 0) Formatter.formatShortFileSize(activity, total) else ""
        activity.downloadProgressView.text = Formatter.formatShortFileSize(activity, done)
        activity.downloadPercentageView.text = "$percent%"
        activity.progressBar.progress = percent
    }

    companion object {
        private val running = AtomicBoolean(false)

        /** The server may give the APK's address relative to the API's base URL. */
        private fun apkUrl(url: String): String =
            if (url.startsWith("http://") || url.startsWith("https://")) url
            else System.getProperty("mangaslayer.api.url", "https://api.service.example").trimEnd('/').plus("/")
                .toHttpUrl().resolve(url.trimStart('/')).toString()
    }
}
