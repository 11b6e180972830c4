/*
 * Room data access for the user's local lists, read-chapter marks, per-chapter page positions and
 * stored downloaded-manga details. Room generates the implementations and runs each suspend call
 * off the main thread.
 */
package com.galdedor.mangaslayer.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galdedor.mangaslayer.data.database.entity.ChapterTrackEntity
import com.galdedor.mangaslayer.data.database.entity.DownloadedMangaEntity
import com.galdedor.mangaslayer.data.database.entity.MarkedChapterEntity
import com.galdedor.mangaslayer.data.database.entity.UserListMangaEntity

@Dao
interface UserListDao {
    /**
     * REPLACE means that inserting an existing mangaId and type pair overwrites that row,
     * including its timeAdded.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entries: List<UserListMangaEntity>)

    /**
     * Pages run newest first; offset counts rows, so with a limit of 20 the third page uses offset
     * 40.
     */
    @Query("SELECT * FROM user_list WHERE type = :type ORDER BY timeAdded DESC LIMIT :limit OFFSET :offset")
    suspend fun getPage(type: String, limit: Int, offset: Int): List<UserListMangaEntity>

    @Query("SELECT * FROM user_list")
    suspend fun getAll(): List<UserListMangaEntity>

    @Query("DELETE FROM user_list WHERE type = :type AND mangaId IN (:mangaIds)")
    suspend fun delete(type: String, mangaIds: List<Int>)

    @Query("DELETE FROM user_list WHERE type = :type")
    suspend fun deleteType(type: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun markChapters(chapters: List<MarkedChapterEntity>)

    @Query("DELETE FROM marked_chapters WHERE id IN (:ids)")
    suspend fun deleteMarks(ids: List<String>)

    /**
     * Matches ids of the form mangaId-chapterId: mangaId 12 gives the pattern '12-%', which
     * matches '12-345' but not '123-4'.
     */
    @Query("SELECT id FROM marked_chapters WHERE id LIKE :mangaId || '-%'")
    suspend fun getMarks(mangaId: Int): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveChapterTrack(track: ChapterTrackEntity)

    /**
     * mangaId is a String here, matching its type in ChapterTrackEntity.
     */
    @Query("SELECT * FROM chapter_track WHERE mangaId = :mangaId")
    suspend fun getChapterTracks(mangaId: String): List<ChapterTrackEntity>
}

@Dao
interface DownloadedMangaDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(manga: DownloadedMangaEntity)

    @Query("SELECT * FROM downloaded_manga WHERE mangaId = :mangaId")
    suspend fun get(mangaId: Int): DownloadedMangaEntity?

    @Query("DELETE FROM downloaded_manga WHERE mangaId = :mangaId")
    suspend fun delete(mangaId: Int)
}
