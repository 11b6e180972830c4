package com.galdedor.mangaslayer.data.download

import android.content.Context
import client.ClientProvider
import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.database.entity.DownloadedMangaEntity
import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import com.galdedor.mangaslayer.data.model.reader.Page
import com.galdedor.mangaslayer.domain.model.remote.chapter.MangaChapter
import com.google.gson.Gson
import database.Download
import database.Download.Companion.DOWNLOADED
import database.Download.Companion.DOWNLOADING
import database.Download.Companion.QUEUED
import database.Download.Companion.REMOVED
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import model.DownloadItem
import okhttp3.Request
import repository.MangaRepository
import timber.log.Timber
import usecase.AddMangaUseCase
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext

/**
 * The download queue: chapters queued in Room (database.Download) are downloaded one after the
 * other into filesDir/downloads/<mangaId>/<chapterId>/<n>.jpg (n from 0) through the site's plain
 * client. A finished chapter adds its manga to the "downloads" list.
 */
class DownloadManager(context: Context) {
    private val context: Context = context.applicationContext
    private val userDatabase by lazy { Injekt.get<UserDatabase>() }
    private val mangaRepository by lazy { Injekt.get<MangaRepository>() }
    private val gson by lazy { Injekt.get<Gson>() }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val chapterJobs = ConcurrentHashMap<Long, Job>()

    @Volatile
    private var queueJob: Job? = null

    fun downloadDao() = userDatabase.downloadDao()

    val queueState by lazy { downloadDao().observeDownloads().map { it.map(::item) }.stateIn(scope, SharingStarted.Eagerly, emptyList()) }

    val queue: List<DownloadItem> get() = queueState.value

    /** The one item of the row's chapter, holding the row's latest data. */
    fun item(download: Download): DownloadItem =
        items.getOrPut(download.id) { DownloadItem(download) }.also { it.download = download }

    /** Null for a row left "downloading" that no download of this process holds (pages unknown). */
    fun statusItem(download: Download): DownloadItem? =
        item(download).takeUnless { it.status == DOWNLOADING && it.pages == null }

    fun queueObservable() = queueState.asObservable()

    fun statusObservable() =
        merge(downloadDao().observeDownloadUpdates(), downloadDao().observeDownloadChanges()).mapNotNull(::statusItem).asObservable()

    fun progressObservable() = downloadDao().observeProgress().map(::item).asObservable()

    fun enqueue(manga: MangaDetail, chapters: List<MangaChapter>) {
        details[manga._id] = manga
        addDownloads(chapters.map { Download(it.id, manga._id, manga.title, it.name, it.url, it.number) })
            .invokeOnCompletion { if (it == null) DownloadService.start(context) }
    }

    /** Adds the chapters at the end of the queue; chapters already queued or downloaded stay. */
    fun addDownloads(downloads: List<Download>): Job = scope.launch {
        downloadDao().enqueue(downloads)
        downloads.forEach { items[it.id]?.takeIf { item -> item.status != DOWNLOADING }?.status = QUEUED }
    }

    fun cancel(download: Download) {
        scope.launch {
            items[download.id]?.status = REMOVED
            downloadDao().delete(download.id)
            chapterJobs[download.id]?.cancelAndJoin()
            chapterDir(download.mangaId, download.chapterId).deleteRecursively()
        }
    }

    /** Queues the failed chapters again. */
    fun reload() {
        scope.launch {
            downloadDao().getWithStatus(listOf(REMOVED)).forEach { items[it.id]?.status = QUEUED }
            downloadDao().changeStatus(listOf(REMOVED), QUEUED)
        }
    }

    /** Forgets the downloaded and failed chapters (the saved pages stay). */
    fun clearFinished() {
        scope.launch { downloadDao().deleteWithStatus(listOf(DOWNLOADED, REMOVED)) }
    }

    /** Stops downloading; the chapter being downloaded goes back to the queue. */
    fun pause() {
        scope.launch {
            queueJob?.cancelAndJoin()
            requeueDownloading()
        }
    }

    /** Stops downloading, removes the queued chapters with their saved pages and forgets the others. */
    fun clear() {
        scope.launch {
            queueJob?.cancelAndJoin()
            val queued = downloadDao().getWithStatus(listOf(QUEUED, DOWNLOADING))
            queued.forEach { items[it.id]?.status = REMOVED }
            downloadDao().deleteWithStatus(listOf(QUEUED, DOWNLOADING, DOWNLOADED, REMOVED))
            queued.forEach { chapterDir(it.mangaId, it.chapterId).deleteRecursively() }
        }
    }

    fun reorder(downloads: List<Download>) {
        scope.launch { downloadDao().reorder(downloads.map { it.id }) }
    }

    /** Removes every download of the manga with its saved pages. */
    suspend fun deleteManga(mangaId: Int) {
        val rows = downloadDao().getForManga(mangaId)
        rows.forEach { items[it.id]?.status = REMOVED }
        downloadDao().deleteManga(mangaId)
        rows.forEach { chapterJobs[it.id]?.cancelAndJoin() }
        File(context.filesDir, "downloads/$mangaId").deleteRecursively()
    }

    /** Downloads the queue in order until it is empty; returns the running job if one runs. */
    @Synchronized
    fun startDownloads(): Job {
        queueJob?.takeIf { it.isActive }?.let { return it }
        return scope.launch {
            // Rows left "downloading" (no download runs yet) wait again.
            requeueDownloading()
            while (true) {
                val next = downloadDao().nextQueued() ?: break
                val job = launch { downloadChapter(next) }
                chapterJobs[next.id] = job
                job.join()
                chapterJobs.remove(next.id)
            }
        }.also { queueJob = it }
    }

    val isDownloading get() = queueJob?.isActive == true

    /** Stops the download job; the chapter in progress stays "downloading". */
    fun stopDownloads() {
        queueJob?.cancel()
    }

    fun chapterDir(mangaId: Int, chapterId: Long) = File(context.filesDir, "downloads/$mangaId/$chapterId")

    private suspend fun requeueDownloading() {
        items.values.filter { it.status == DOWNLOADING }.forEach { it.status = QUEUED }
        downloadDao().changeStatus(listOf(DOWNLOADING), QUEUED)
    }

    private suspend fun downloadChapter(download: Download) {
        val item = item(download)
        val id = download.id
        val dir = chapterDir(download.mangaId, download.chapterId)
        try {
            val pages = mangaRepository.getChapterPages(download.chapterUrl ?: throw IOException("No URL"))
                .mapIndexed { index, url -> Page(index, url) }
            if (pages.isEmpty()) throw IOException("No pages: ${download.chapterUrl}")
            item.pages = pages
            item.progress = 0
            dir.mkdirs()
            item.status = DOWNLOADING
            // A chapter removed meanwhile has no row left to update.
            if (downloadDao().setStatus(id, DOWNLOADING) == 0) return
            downloadDao().setProgress(id, pages.size, 0)
            pages.forEach { page ->
                val file = File(dir, "${page.index}.jpg")
                if (!file.exists()) savePage(page, file)
                page.progress = 100
                downloadDao().setProgress(id, pages.size, page.index + 1)
            }
            item.status = DOWNLOADED
            if (downloadDao().setStatus(id, DOWNLOADED) == 0) return
            saveDownloadedManga(download)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Download of ${download.chapterUrl} failed")
            item.status = REMOVED
            downloadDao().setStatus(id, REMOVED)
        }
    }

    private suspend fun savePage(page: Page, file: File) {
        val part = File(file.path + ".part")
        Injekt.get<ClientProvider>().client.newCall(Request.Builder().url(page.imageUrl).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${page.imageUrl}")
            val body = response.body!!
            val length = body.contentLength()
            body.byteStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var total = 0L
                    var read = 0
                    while (input.read(buffer).also { read = it } >= 0) {
                        coroutineContext.ensureActive()
                        output.write(buffer, 0, read)
                        total += read
                        if (length > 0) page.progress = (total * 100 / length).toInt()
                    }
                }
            }
        }
        if (!part.renameTo(file)) throw IOException("Cannot save $file")
    }

    /**
     * Stores the manga's detail, its chapters being the downloaded ones, and its "downloads" row. The
     * detail is the one given to enqueue, else the stored one, else the site's, else one from the row.
     */
    private suspend fun saveDownloadedManga(download: Download) {
        val mangaId = download.mangaId
        val stored = userDatabase.downloadedMangaDao().get(mangaId)?.let { gson.fromJson(it.detail, MangaDetail::class.java) }
        val detail = details[mangaId] ?: stored ?: runCatching { mangaRepository.getMangaDetail(mangaId) }.getOrNull()
            ?: MangaDetail(mangaId, title = download.mangaTitle)
        val known = detail.chapters.orEmpty().associateBy { it.id }
        val done = downloadDao().getForManga(mangaId).filter { it.status == DOWNLOADED }.map {
            known[it.chapterId] ?: MangaChapter(it.chapterNumber, it.chapterName, id = it.chapterId, url = it.chapterUrl)
        }
        val chapters = (stored?.chapters.orEmpty() + done).distinctBy { it.id }.sortedByDescending { it.number }
        AddMangaUseCase(userDatabase, gson)(
            DownloadedMangaEntity(mangaId, detail.title ?: download.mangaTitle, gson.toJson(detail.copy(chapters = chapters)))
        )
    }

    companion object {
        /** One item per chapter for the whole process, shared by the screens and the downloader. */
        private val items = ConcurrentHashMap<Long, DownloadItem>()

        /** The details given to enqueue, by manga id. */
        private val details = ConcurrentHashMap<Int, MangaDetail>()
    }
}
