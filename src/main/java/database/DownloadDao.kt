package database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import database.Download.Companion.DOWNLOADED
import database.Download.Companion.DOWNLOADING
import database.Download.Companion.QUEUED
import database.Download.Companion.REMOVED
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The download queue in Room. The observe* streams follow the table as it changes. */
@Dao
abstract class DownloadDao {

    @Query("SELECT * FROM downloads WHERE status IN (:statuses) ORDER BY position")
    abstract fun observeWithStatus(statuses: List<Int>): Flow<List<Download>>

    @Query("SELECT * FROM downloads ORDER BY position")
    abstract fun observeAll(): Flow<List<Download>>

    /** The queue: chapters waiting or downloading, in queue order. */
    fun observeDownloads(): Flow<List<Download>> = observeWithStatus(listOf(QUEUED, DOWNLOADING))

    /** Every row whose status changed; the first table read reports every row as it stands. */
    fun observeDownloadChanges(): Flow<Download> = observeAll().changedRows(reportFirst = true) { it.status }

    /** Every row that left the table, reported once with status 4 (removed). */
    fun observeDownloadUpdates(): Flow<Download> = flow {
        var previous: Map<Long, Download> = emptyMap()
        observeAll().collect { rows ->
            val ids = rows.mapTo(HashSet()) { it.chapterId }
            previous.values.filter { it.chapterId !in ids }.forEach { emit(it.copy(status = REMOVED)) }
            previous = rows.associateBy { it.chapterId }
        }
    }

    /** Every row whose saved page count (pages or progress) changed. */
    fun observeProgress(): Flow<Download> = observeAll().changedRows(reportFirst = false) { it.progress to it.pages }

    @Query("SELECT * FROM downloads WHERE status IN (:statuses) ORDER BY position LIMIT 1")
    abstract suspend fun firstWithStatus(statuses: List<Int>): Download?

    /** The next chapter to download, in queue order. */
    suspend fun nextQueued(): Download? = firstWithStatus(listOf(QUEUED, DOWNLOADING))

    @Query("SELECT * FROM downloads WHERE status IN (:statuses)")
    abstract suspend fun getWithStatus(statuses: List<Int>): List<Download>

    @Query("SELECT COUNT(*) FROM downloads WHERE status IN (:statuses)")
    abstract suspend fun countWithStatus(statuses: List<Int>): Int

    suspend fun countQueued(): Int = countWithStatus(listOf(QUEUED, DOWNLOADING))

    @Query("SELECT * FROM downloads WHERE mangaId = :mangaId AND status = :status")
    abstract suspend fun getForManga(mangaId: Int, status: Int): List<Download>

    @Query("SELECT chapterId FROM downloads WHERE chapterId IN (:chapterIds) AND status IN (:statuses)")
    abstract suspend fun idsWithStatus(chapterIds: List<Long>, statuses: List<Int>): List<Long>

    @Query("SELECT COALESCE(MAX(position), -1) FROM downloads")
    abstract suspend fun maxPosition(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAll(downloads: List<Download>)

    /**
     * Adds chapters at the end of the queue in the given order. Chapters already queued,
     * downloading or downloaded are left as they are.
     */
    @Transaction
    open suspend fun enqueue(downloads: List<Download>) {
        val present = idsWithStatus(downloads.map { it.chapterId }, listOf(QUEUED, DOWNLOADING, DOWNLOADED)).toSet()
        var position = maxPosition()
        insertAll(downloads.filter { it.chapterId !in present }.map {
            it.copy(status = QUEUED, position = ++position, pages = 0, progress = 0)
        })
    }

    @Query("UPDATE downloads SET status = :status WHERE chapterId = :chapterId")
    abstract suspend fun setStatus(chapterId: Long, status: Int): Int

    @Query("UPDATE downloads SET status = :toStatus WHERE status IN (:fromStatuses)")
    abstract suspend fun changeStatus(fromStatuses: List<Int>, toStatus: Int)

    @Query("UPDATE downloads SET pages = :pages, progress = :progress WHERE chapterId = :chapterId")
    abstract suspend fun setProgress(chapterId: Long, pages: Int, progress: Int)

    @Query("UPDATE downloads SET position = :position WHERE chapterId = :chapterId")
    abstract suspend fun setPosition(chapterId: Long, position: Int)

    /** Gives the chapters positions in the order of the list. */
    @Transaction
    open suspend fun reorder(chapterIds: List<Long>) {
        chapterIds.forEachIndexed { index, id -> setPosition(id, index) }
    }

    @Query("DELETE FROM downloads WHERE chapterId = :chapterId")
    abstract suspend fun delete(chapterId: Long)

    @Query("DELETE FROM downloads WHERE status IN (:statuses)")
    abstract suspend fun deleteWithStatus(statuses: List<Int>)

    @Query("DELETE FROM downloads WHERE mangaId = :mangaId")
    abstract suspend fun deleteManga(mangaId: Int)
}

/**
 * The rows whose key differs from the previous table read (new rows count as changed). With
 * reportFirst the first read reports every row.
 */
private fun Flow<List<Download>>.changedRows(reportFirst: Boolean, key: (Download) -> Any): Flow<Download> = flow {
    var previous: Map<Long, Download>? = null
    collect { rows ->
        val before = previous
        rows.forEach { row ->
            val old = before?.get(row.chapterId)
            if (if (before == null) reportFirst else old == null || key(old) != key(row)) emit(row)
        }
        previous = rows.associateBy { it.chapterId }
    }
}
