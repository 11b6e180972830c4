package database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A chapter in the download queue. status: 1 queued, 2 downloading, 3 downloaded, 4 failed (a
 * cancelled chapter loses its row; the streams report it with 4). pages: the chapter's page count
 * once known; progress: pages saved. Chapter ids come from chapter names, so the row's id joins the
 * manga id and the chapter id.
 */
@Entity(tableName = "downloads")
data class Download(
    val chapterId: Long,
    val mangaId: Int,
    val mangaTitle: String?,
    val chapterName: String?,
    val chapterUrl: String?,
    val chapterNumber: Double = 0.0,
    val status: Int = QUEUED,
    val position: Int = 0,
    val pages: Int = 0,
    val progress: Int = 0,
    @PrimaryKey val id: Long = (mangaId.toLong() shl 32) or (chapterId and 0xFFFFFFFFL)
) {
    companion object {
        const val QUEUED = 1
        const val DOWNLOADING = 2
        const val DOWNLOADED = 3
        const val REMOVED = 4
    }
}
