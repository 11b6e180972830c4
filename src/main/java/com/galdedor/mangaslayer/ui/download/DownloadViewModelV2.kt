/*
 * Exposes the download queue to the UI as flows. Three coroutines started at construction collect
 * the DAO's download list, its status changes and its progress stream, and forward them into one
 * state flow and two shared flows owned by the view model. The list keeps only its latest mapped
 * value. Status and progress events are passed on as they arrive: with no subscriber they are
 * dropped, and otherwise the emit suspends until each subscriber takes the event. Derived flows
 * look items up through the download manager, and control calls go straight to it.
 */
package com.galdedor.mangaslayer.ui.download

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdedor.mangaslayer.data.download.DownloadManager
import kotlinx.coroutines.flow.merge
import database.Download
import database.DownloadDao
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.AppLog
import model.DownloadItem
import base.DownloadRow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.Dispatchers

class DownloadViewModelV2(
    private val downloadManager: DownloadManager
) : ViewModel() {
    /**
     * Resolves the manager from Injekt, so the view model can be built without arguments.
     */
    constructor() : this(Injekt.get<DownloadManager>())
    
    private val _downloads = MutableStateFlow<List<DownloadItem>>(emptyList())
    val downloads: StateFlow<List<DownloadItem>> = _downloads.asStateFlow()

    private val _statuses = MutableSharedFlow<Download>()
    val statuses: SharedFlow<Download> = _statuses.asSharedFlow()

    private val _progressUpdates = MutableSharedFlow<Download>()
    val progressUpdates: SharedFlow<Download> = _progressUpdates.asSharedFlow()

    /**
     * The flow properties above are initialized first, because initializers run in declaration
     * order, and the collectors launched here need them.
     */
    init {
        observeDownloads()
        observeDownloadStatus()
        observeDownloadProgress()
    }

    /**
     * Asks the manager for the DAO on every call; each observer below calls it separately.
     */
    fun downloadSource(): DownloadDao = downloadManager.downloadDao()

    private fun observeDownloadProgress() {
        viewModelScope.launch {
            // A failure ends only this collector and is reported; progress forwarding is not
            // restarted afterwards.
            try {
                (
                    downloadSource().observeProgress()
                        .flowOn(Dispatchers.IO)
                ).collect(ProgressForwarder(this@DownloadViewModelV2))
            } catch (e: Exception) {
                AppLog.reportError(e)
            }
        }
    }

    private fun observeDownloadStatus() {
        viewModelScope.launch {
            try {
                val downloads = downloadSource().observeDownloadChanges()
                val updates = downloadSource().observeDownloadUpdates()
                // Events from both sources are interleaved in arrival order, with no ordering
                // between the two, and a failure in either one ends the merged collection.
                merge(updates, downloads)
                    .collect(StatusForwarder(this@DownloadViewModelV2))
            } catch (e: Exception) {
                AppLog.reportError(e)
            }
        }
    }

    private fun observeDownloads() {
        viewModelScope.launch {
            try {
                MappedDownloadFlow(downloadSource().observeDownloads())
                    .collect(DownloadListForwarder(this@DownloadViewModelV2))
            } catch (e: Exception) {
                AppLog.reportError(e)
            }
        }
    }

    fun cancelDownload(download: Download) {
        downloadManager.cancel(download)
    }

    fun reload() {
        downloadManager.reload()
    }

    fun clearFinished() {
        downloadManager.clearFinished()
    }

    fun addDownloads(downloads: List<Download>) {
        downloadManager.addDownloads(downloads)
    }

    /**
     * Snapshot of the latest list, empty until the first emission arrives.
     */
    val queue: List<DownloadItem> get() = downloads.value

    /** The queue as rows of the manager's items, when its chapters or their order change. */
    fun queueFlow(): Flow<List<DownloadRow>> =
        downloads.map { items -> items.map { DownloadRow(downloadManager.item(it.download)) } }.distinctUntilChanged()

    /**
     * Statuses for which the manager returns no item are skipped rather than emitted.
     */
    fun downloadStateFlow(): Flow<DownloadItem> = statuses.mapNotNull { downloadManager.statusItem(it) }

    fun progressFlow(): Flow<DownloadItem> = progressUpdates.map { downloadManager.item(it) }

    fun pause() = downloadManager.pause()

    fun clear() = downloadManager.clear()

    /**
     * Passes on only the underlying downloads, in the order of the given items.
     */
    fun reorder(items: List<DownloadItem>) = downloadManager.reorder(items.map { it.download })

    fun cancel(item: DownloadItem) = cancelDownload(item.download)

    private class ProgressForwarder(
        private val viewModel: DownloadViewModelV2
    ) : FlowCollector<Download> {
        override suspend fun emit(value: Download) {
            viewModel._progressUpdates.emit(value)
        }
    }

    private class StatusForwarder(
        private val viewModel: DownloadViewModelV2
    ) : FlowCollector<Download> {
        override suspend fun emit(value: Download) {
            viewModel._statuses.emit(value)
        }
    }

    private class DownloadListForwarder(
        private val viewModel: DownloadViewModelV2
    ) : FlowCollector<List<DownloadItem>> {
        override suspend fun emit(value: List<DownloadItem>) {
            // Setting a state flow conflates values, so a list equal to the current one reaches no
            // subscriber and slow subscribers see only the latest.
            viewModel._downloads.value = value
        }
    }

    // Turns each emitted list of downloads into a list of UI items.
    private class MappedDownloadFlow(
        private val source: Flow<List<Download>>
    ) : Flow<List<DownloadItem>> {
        /**
         * Collects the source once per collection of this flow. Each emitted list yields a new
         * list of the same size and order, so three downloads give three items.
         */
        override suspend fun collect(collector: FlowCollector<List<DownloadItem>>) {
            source.collect(object : FlowCollector<List<Download>> {
                override suspend fun emit(value: List<Download>) {
                    val mapped = value.map { download ->
                        DownloadItem(download)
                    }
                    collector.emit(mapped)
                }
            })
        }
    }
}
