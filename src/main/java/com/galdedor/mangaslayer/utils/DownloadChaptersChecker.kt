package com.galdedor.mangaslayer.utils

import android.app.Activity
import android.content.Context
import com.galdedor.mangaslayer.data.download.DownloadManager
import com.galdedor.mangaslayer.data.download.DownloadService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** Starts the download service when queued chapters wait (after sign-in, from the saved queue). */
class DownloadChaptersChecker(context: Context) {
    private val context: Context = context.applicationContext

    /** Whether chapters wait in the download queue. */
    suspend fun hasQueuedChapters(): Boolean =
        Injekt.get<DownloadManager>().downloadDao().countQueued() > 0

    /** Checks the queue off the main thread and starts the service if chapters wait. */
    fun check(): Job = CoroutineScope(Dispatchers.IO).launch {
        if (hasQueuedChapters() && !DownloadService.runningState().value) DownloadService.start(context)
    }

    companion object {
        fun listenForDownloadChapters(activity: Activity) {
            DownloadChaptersChecker(activity).check()
        }
    }
}
