package database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The download queue in Room (statuses: see Download). The observe* streams follow the table. */
@Dao
abstract class DownloadDao {

    /** The queue: chapters queued or downloading, in order. */
    @Query("SELECT * FROM downloads WHERE status IN (1, 2) ORDER BY position")
    abstract fun observeDownloads(): Flow<List<Download>>

    @Query("SELECT * FROM downloads ORDER BY position")
    abstract fun observeAll(): Flow<List<Download>>

    /** Every row whose status changed; the first read reports every row. */
    fun observeDownloadChanges(): Flow<Download> = observeAll().changedRows(true) { it.status }

    /** Every row that left the table, reported once with status 4. */
    fun observeDownloadUpdates(): Flow<Download> = flow {
        var previous: Map<Long, Download> = emptyMap()
        observeAll().collect { rows ->
            val ids = rows.mapTo(HashSet()) { it.id }
            previous.values.filter { it.id !in ids }.forEach { emit(it.copy(status = Download.REMOVED)) }
            previous = rows.associateBy { it.id }
        }
    }

    /** Every row whose pages or saved pages changed. */
    fun observeProgress(): Flow<Download> = observeAll().changedRows(false) { it.progress to it.pages }

    @Query("SELECT * FROM downloads WHERE status IN (1, 2) ORDER BY position LIMIT 1")
    abstract suspend fun nextQueued(): Download?

    @Query("SELECT * FROM downloads WHERE status IN (:statuses)")
    abstract suspend fun getWithStatus(statuses: List<Int>): List<Download>

    @Query("SELECT COUNT(*) FROM downloads WHERE status IN (1, 2)")
    abstract suspend fun countQueued(): Int

    @Query("SELECT * FROM downloads WHERE mangaId = :mangaId")
    abstract suspend fun getForManga(mangaId: Int): List<Download>

    @Query("SELECT id FROM downloads WHERE id IN (:ids) AND status != 4")
    abstract suspend fun presentIds(ids: List<Long>): List<Long>

    @Query("SELECT COALESCE(MAX(position), -1) FROM downloads")
    abstract suspend fun maxPosition(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAll(downloads: List<Download>)

    /** Adds chapters at the end of the queue in order; those queued, downloading or downloaded stay. */
    @Transaction
    open suspend fun enqueue(downloads: List<Download>) {
        val present = presentIds(downloads.map { it.id }).toSet()
        var position = maxPosition()
        insertAll(downloads.filter { it.id !in present }.map {
            it.copy(status = Download.QUEUED, position = ++position, pages = 0, progress = 0)
        })
    }

    @Query("UPDATE downloads SET status = :status WHERE id = :id")
    abstract suspend fun setStatus(id: Long, status: Int): Int

    @Query("UPDATE downloads SET status = :toStatus WHERE status IN (:fromStatuses)")
    abstract suspend fun changeStatus(fromStatuses: List<Int>, toStatus: Int)

    @Query("UPDATE downloads SET pages = :pages, progress = :progress WHERE id = :id")
    abstract suspend fun setProgress(id: Long, pages: Int, progress: Int)

    @Query("UPDATE downloads SET position = :position WHERE id = :id")
    abstract suspend fun setPosition(id: Long, position: Int)

    @Transaction
    open suspend fun reorder(ids: List<Long>) {
        ids.forEachIndexed { index, id -> setPosition(id, index) }
    }

    @Query("DELETE FROM downloads WHERE id = :id")
    abstract suspend fun delete(id: Long)

    @Query("DELETE FROM downloads WHERE status IN (:statuses)")
    abstract suspend fun deleteWithStatus(statuses: List<Int>)

    @Query("DELETE FROM downloads WHERE mangaId = :mangaId")
    abstract suspend fun deleteManga(mangaId: Int)
}

/** Rows whose key differs from the previous read (new rows count); with first, the first read reports all. */
private fun Flow<List<Download>>.changedRows(first: Boolean, key: (Download) -> Any): Flow<Download> = flow {
    var previous: Map<Long, Download>? = null
    collect { rows ->
        val before = previous
        rows.forEach { row ->
            val old = before?.get(row.id)
            if (if (before == null) first else old == null || key(old) != key(row)) emit(row)
        }
        previous = rows.associateBy { it.id }
    }
}
