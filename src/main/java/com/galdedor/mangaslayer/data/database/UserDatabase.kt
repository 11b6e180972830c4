/*
 * Room database holding the list, mark, page-track and downloaded-manga tables together with the
 * download queue, and handing out their three DAOs. The schema is not exported, and Room checks
 * version 9 against the stored version whenever it opens the database.
 */
package com.galdedor.mangaslayer.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.galdedor.mangaslayer.data.database.entity.ChapterTrackEntity
import com.galdedor.mangaslayer.data.database.entity.DownloadedMangaEntity
import com.galdedor.mangaslayer.data.database.entity.MarkedChapterEntity
import com.galdedor.mangaslayer.data.database.entity.UserListMangaEntity
import database.Download
import database.DownloadDao

@Database(
    entities = [UserListMangaEntity::class, MarkedChapterEntity::class, ChapterTrackEntity::class, DownloadedMangaEntity::class, Download::class],
    version = 9,
    exportSchema = false
)
abstract class UserDatabase : RoomDatabase() {
    abstract fun userListDao(): UserListDao
    abstract fun downloadDao(): DownloadDao
    abstract fun downloadedMangaDao(): DownloadedMangaDao
}
