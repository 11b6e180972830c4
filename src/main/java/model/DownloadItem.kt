package model

import com.galdedor.mangaslayer.data.model.reader.Page
import database.Download

/**
 * A queued chapter as the screens show it: one item a chapter (kept by DownloadManager, which sets
 * its status), holding its row's latest data, its pages once listed and the progress last drawn.
 */
class DownloadItem(@Volatile var download: Download) {
    @Volatile
    var status = download.status

    @Volatile
    var pages: List<Page>? = null

    @Volatile
    var progress = 0

    val chapter get() = DownloadRecord(download.id, download.chapterName, download.chapterUrl)
}
