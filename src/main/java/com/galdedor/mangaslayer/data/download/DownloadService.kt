/*
 * Runs the download queue as a started service and publishes whether the service is alive.
 * onCreate raises a shared flag. Each start command starts downloads in DownloadManager; when that
 * job ends, the service is stopped on the main thread unless something is still downloading.
 * onDestroy stops the downloads and clears the flag, which callers can read as a StateFlow or as
 * an RxJava observable.
 */
package com.galdedor.mangaslayer.data.download

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** A started service that downloads the queue and stops itself when the queue is empty. */
class DownloadService : Service() {
    private val downloadManager by lazy { Injekt.get<DownloadManager>() }

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        runningFlow.value = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        downloadManager.startDownloads().invokeOnCompletion {
            // stopSelf(startId) keeps the service when a later start came.
            Handler(Looper.getMainLooper()).post { if (!downloadManager.isDownloading) stopSelf(startId) }
        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it, so
        // downloads resume only on a new start call.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        downloadManager.stopDownloads()
        runningFlow.value = false
        super.onDestroy()
    }

    companion object {
        private val runningFlow = MutableStateFlow(false)

        fun runningState(): StateFlow<Boolean> = runningFlow

        /**
         * Each read builds a new Observable over the same StateFlow.
         */
        val running get() = runningFlow.asObservable()

        fun start(context: Context) {
            context.startService(Intent(context, DownloadService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, DownloadService::class.java))
        }
    }
}
