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
import database.DownloadDao
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import model.DownloadItem
import okhttp3.OkHttpClient
import okhttp3.Request
import repository.MangaRepository
import rx.Observable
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
 * other, page by page, into filesDir/downloads/<mangaId>/<chapterId>/<n>.jpg (n counts from 0),
 * through the site's plain client. A finished chapter adds its manga to the "downloads" list.
 */
class DownloadManager(context: Context) {
    private val context: Context = context.applicationContext
    private val userDatabase: UserDatabase by lazy { Injekt.get<UserDatabase>() }
    private val client: OkHttpClient by lazy { Injekt.get<ClientProvider>().client }
    private val mangaRepository: MangaRepository by lazy { Injekt.get<MangaRepository>() }
    private val gson: Gson by lazy { Injekt.get<Gson>() }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val chapterJobs = ConcurrentHashMap<Long, Job>()

    @Volatile
    private var queueJob: Job? = null

    fun downloadDao(): DownloadDao = userDatabase.downloadDao()

    /** The queue (queued and downloading chapters) in order, as the manager's items. */
    val queueState: StateFlow<List<DownloadItem>> by lazy {
        downloadDao().observeDownloads().map { rows -> rows.map(::item) }
            .stateIn(scope, SharingStarted.Eagerly, emptyList())
    }

    val queue: List<DownloadItem> get() = queueState.value

    /** The one item of the row's chapter; it takes the row's latest data. */
    fun item(download: Download): DownloadItem =
        items.getOrPut(download.chapterId) { DownloadItem(download) }.also { it.download = download }

    /**
     * The item of a status change, or null for a row left "downloading" that no download of this
     * process holds (its pages are unknown).
     */
    fun statusItem(download: Download): DownloadItem? =
        item(download).takeUnless { it.status == DOWNLOADING && it.pages == null }

    /** Status changes (2 downloading, 3 downloaded, 4 removed or failed) of the items. */
    fun statusFlow(): Flow<DownloadItem> =
        merge(downloadDao().observeDownloadUpdates(), downloadDao().observeDownloadChanges()).mapNotNull(::statusItem)

    /** Items whose count of saved pages changed. */
    fun progressFlow(): Flow<DownloadItem> = downloadDao().observeProgress().map(::item)

    fun queueObservable(): Observable<List<DownloadItem>> = queueState.asObservable()

    fun statusObservable(): Observable<DownloadItem> = statusFlow().asObservable()

    fun progressObservable(): Observable<DownloadItem> = progressFlow().asObservable()

    /** Queues the manga's chapters (in the given order) and starts the download service. */
    fun enqueue(manga: MangaDetail, chapters: List<MangaChapter>) {
        details[manga._id] = manga
        addDownloads(chapters.map {
            Download(it.id, manga._id, manga.title, it.name, it.url, it.number)
        }).invokeOnCompletion { if (it == null) DownloadService.start(context) }
    }

    /** Adds the chapters at the end of the queue; chapters already queued or downloaded stay. */
    fun addDownloads(downloads: List<Download>): Job = scope.launch {
        downloadDao().enqueue(downloads)
        downloads.forEach { items[it.chapterId]?.takeIf { item -> item.status != DOWNLOADING }?.status = QUEUED }
    }

    /** Removes the chapter from the queue and deletes its saved pages. */
    fun cancel(download: Download) {
        scope.launch {
            items[download.chapterId]?.status = REMOVED
            downloadDao().delete(download.chapterId)
            chapterJobs[download.chapterId]?.cancelAndJoin()
            chapterDir(download.mangaId, download.chapterId).deleteRecursively()
        }
    }

    /** Queues again the chapters that failed. */
    fun reload() {
        scope.launch {
            downloadDao().getWithStatus(listOf(REMOVED)).forEach { items[it.chapterId]?.status = QUEUED }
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
            items.values.filter { it.status == DOWNLOADING }.forEach { it.status = QUEUED }
            downloadDao().changeStatus(listOf(DOWNLOADING), QUEUED)
        }
    }

    /**
     * Empties the list: stops downloading, removes the queued chapters with their partly saved
     * pages, and forgets the downloaded and failed ones.
     */
    fun clear() {
        scope.launch {
            queueJob?.cancelAndJoin()
            val queued = downloadDao().getWithStatus(listOf(QUEUED, DOWNLOADING))
            queued.forEach { items[it.chapterId]?.status = REMOVED }
            downloadDao().deleteWithStatus(listOf(QUEUED, DOWNLOADING, DOWNLOADED, REMOVED))
            queued.forEach { chapterDir(it.mangaId, it.chapterId).deleteRecursively() }
        }
    }

    /** Saves the queue order of the given downloads. */
    fun reorder(downloads: List<Download>) {
        scope.launch { downloadDao().reorder(downloads.map { it.chapterId }) }
    }

    /** Removes every download of the manga with its saved pages. */
    suspend fun deleteManga(mangaId: Int) {
        val rows = downloadDao().getWithStatus(listOf(QUEUED, DOWNLOADING, DOWNLOADED, REMOVED)).filter { it.mangaId == mangaId }
        rows.forEach { items[it.chapterId]?.status = REMOVED }
        downloadDao().deleteManga(mangaId)
        rows.forEach { chapterJobs[it.chapterId]?.cancelAndJoin() }
        File(context.filesDir, "downloads/$mangaId").deleteRecursively()
    }

    /** Downloads the queue in order until it is empty; the running download job if one runs. */
    @Synchronized
    fun startDownloads(): Job {
        queueJob?.takeIf { it.isActive }?.let { return it }
        return scope.launch {
            // No chapter downloads when the job starts: rows left "downloading" wait again.
            items.values.filter { it.status == DOWNLOADING }.forEach { it.status = QUEUED }
            downloadDao().changeStatus(listOf(DOWNLOADING), QUEUED)
            while (true) {
                val next = downloadDao().nextQueued() ?: break
                val job = launch { downloadChapter(next) }
                chapterJobs[next.chapterId] = job
                job.join()
                chapterJobs.remove(next.chapterId)
            }
        }.also { queueJob = it }
    }

    val isDownloading: Boolean get() = queueJob?.isActive == true

    /** Stops the running download job; the chapter in progress stays "downloading" in the queue. */
    fun stopDownloads() {
        queueJob?.cancel()
    }

    fun chapterDir(mangaId: Int, chapterId: Long): File = File(context.filesDir, "downloads/$mangaId/$chapterId")

    private suspend fun downloadChapter(download: Download) {
        val item = item(download)
        val chapterId = download.chapterId
        val dir = chapterDir(download.mangaId, chapterId)
        try {
            val urls = mangaRepository.getChapterPages(
                download.chapterUrl ?: throw IOException("Chapter $chapterId has no URL")
            )
            if (urls.isEmpty()) throw IOException("Chapter $chapterId has no pages")
            val pages = urls.mapIndexed { index, url -> Page(index, url) }
            item.pages = pages
            item.progress = 0
            dir.mkdirs()
            item.status = DOWNLOADING
            // A chapter removed meanwhile has no row left to update.
            if (downloadDao().setStatus(chapterId, DOWNLOADING) == 0) return
            downloadDao().setProgress(chapterId, pages.size, 0)
            pages.forEach { page ->
                val file = File(dir, "${page.index}.jpg")
                if (!file.exists()) savePage(page, file)
                page.progress = 100
                downloadDao().setProgress(chapterId, pages.size, page.index + 1)
            }
            item.status = DOWNLOADED
            if (downloadDao().setStatus(chapterId, DOWNLOADED) == 0) {
                dir.deleteRecursively()
                return
            }
            saveDownloadedManga(download)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Download of chapter $chapterId failed")
            item.status = REMOVED
            downloadDao().setStatus(chapterId, REMOVED)
        }
    }

    private suspend fun savePage(page: Page, file: File) {
        val part = File(file.parentFile, file.name + ".part")
        client.newCall(Request.Builder().url(page.imageUrl).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${page.imageUrl}")
            val body = response.body ?: throw IOException("No body for ${page.imageUrl}")
            val length = body.contentLength()
            body.byteStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var total = 0L
                    while (true) {
                        coroutineContext.ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        total += read
                        if (length > 0) page.progress = (total * 100 / length).toInt()
                    }
                }
            }
        }
        if (!part.renameTo(file)) throw IOException("Cannot save ${file.path}")
    }

    /**
     * Stores the manga's detail (its chapters being the downloaded ones) and its row in the
     * "downloads" list. The detail is the one given to enqueue, else the stored one, else the
     * site's, else one made from the row.
     */
    private suspend fun saveDownloadedManga(download: Download) {
        val mangaId = download.mangaId
        val stored = userDatabase.downloadedMangaDao().get(mangaId)?.let { gson.fromJson(it.detail, MangaDetail::class.java) }
        val detail = details[mangaId] ?: stored ?: fetchDetail(mangaId) ?: MangaDetail(mangaId, title = download.mangaTitle)
        val known = detail.chapters.orEmpty().associateBy { it.id }
        val done = downloadDao().getForManga(mangaId, DOWNLOADED).map {
            known[it.chapterId] ?: MangaChapter(it.chapterNumber, it.chapterName, id = it.chapterId, url = it.chapterUrl)
        }
        val chapters = (stored?.chapters.orEmpty() + done).distinctBy { it.id }.sortedByDescending { it.number }
        AddMangaUseCase(userDatabase, gson)(
            DownloadedMangaEntity(mangaId, detail.title ?: download.mangaTitle, gson.toJson(detail.copy(chapters = chapters)))
        )
    }

    private suspend fun fetchDetail(mangaId: Int): MangaDetail? = try {
        mangaRepository.getMangaDetail(mangaId)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.w(e, "No detail for manga $mangaId")
        null
    }

    companion object {
        /** One item per chapter for the whole process, so the screens and the downloader share it. */
        private val items = ConcurrentHashMap<Long, DownloadItem>()

        /** The details given to enqueue in this process, by manga id. */
        private val details = ConcurrentHashMap<Int, MangaDetail>()
    }
}
