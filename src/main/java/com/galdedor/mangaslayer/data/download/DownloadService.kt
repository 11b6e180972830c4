package com.galdedor.mangaslayer.data.download

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import rx.Observable
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * A started service that downloads the queue while it runs and stops itself when the queue is
 * empty. Whether it runs is one value, read as a StateFlow (runningState()) or an rx Observable
 * (running).
 */
class DownloadService : Service() {
    private val downloadManager: DownloadManager by lazy { Injekt.get<DownloadManager>() }
    private val handler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        runningFlow.value = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        downloadManager.startDownloads().invokeOnCompletion {
            // A later start keeps the service: stopSelf(startId) only stops on the latest start.
            handler.post { if (!downloadManager.isDownloading) stopSelf(startId) }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        downloadManager.stopDownloads()
        runningFlow.value = false
        super.onDestroy()
    }

    companion object {
        private val runningFlow = MutableStateFlow(false)

        /** Whether the service runs, as a StateFlow. */
        fun runningState(): StateFlow<Boolean> = runningFlow

        /** Whether the service runs, as an rx Observable (the same value as runningState()). */
        val running: Observable<Boolean> get() = runningFlow.asObservable()

        fun start(context: Context) {
            context.startService(Intent(context, DownloadService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, DownloadService::class.java))
        }
    }
}
