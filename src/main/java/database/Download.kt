package database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One chapter in the download queue. status: 1 queued, 2 downloading, 3 downloaded, 4 failed
 * (a cancelled or cleared chapter loses its row, and its streams report it with status 4).
 * position orders the queue; pages is the chapter's page count once known and progress the number
 * of pages saved so far.
 */
@Entity(tableName = "downloads")
data class Download(
    @PrimaryKey val chapterId: Long,
    val mangaId: Int,
    val mangaTitle: String?,
    val chapterName: String?,
    val chapterUrl: String?,
    val chapterNumber: Double = 0.0,
    val status: Int = QUEUED,
    val position: Int = 0,
    val pages: Int = 0,
    val progress: Int = 0
) {
    companion object {
        const val QUEUED = 1
        const val DOWNLOADING = 2
        const val DOWNLOADED = 3
        const val REMOVED = 4
    }
}
