package model

import com.galdedor.mangaslayer.data.model.reader.Page
import database.Download

/**
 * A queued chapter as the download screens show it. The download manager keeps one item per
 * chapter, so an item keeps its identity (equality is identity) while its row changes; the
 * manager sets status as the download moves on. pages is the chapter's pages once the download
 * has listed them; progress is the summed page progress the screens last drew.
 */
class DownloadItem(@Volatile var download: Download) {
    @Volatile
    var status: Int = download.status

    @Volatile
    var pages: List<Page>? = null

    @Volatile
    var progress: Int = 0

    val chapter: DownloadRecord get() = DownloadRecord(download.chapterId, download.chapterName, download.chapterUrl)

    val data: Any get() = chapter
}
