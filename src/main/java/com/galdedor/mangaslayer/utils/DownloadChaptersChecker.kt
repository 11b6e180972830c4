/*
 * Checks once, off the main thread, whether the saved download queue holds queued or downloading
 * chapters, and starts the download service if it is not already running.
 */
package com.galdedor.mangaslayer.utils

import android.app.Activity
import android.content.Context
import com.galdedor.mangaslayer.data.download.DownloadManager
import com.galdedor.mangaslayer.data.download.DownloadService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** Starts the download service when chapters wait in the saved queue (after sign-in). */
class DownloadChaptersChecker(context: Context) {
    private val context = context.applicationContext

    /**
     * Uses a fresh scope for each call, tied to no lifecycle; the returned Job is the only handle
     * to it.
     */
    fun check() = CoroutineScope(Dispatchers.IO).launch {
        if (Injekt.get<DownloadManager>().downloadDao().countQueued() > 0 && !DownloadService.runningState().value) DownloadService.start(context)
    }

    companion object {
        fun listenForDownloadChapters(activity: Activity) {
            DownloadChaptersChecker(activity).check()
        }
    }
}
