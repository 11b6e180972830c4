package com.galdedor.mangaslayer.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A manga in one of the user's lists (favorite, recent, watching, will_watch, watched, no_watch, downloads). */
@Entity(tableName = "user_list", primaryKeys = ["mangaId", "type"])
data class UserListMangaEntity(
    val mangaId: Int,
    val type: String,
    val title: String?,
    val poster: String?,
    val timeAdded: Long
)

/** A chapter read to its last page; id is "mangaId-chapterId". */
@Entity(tableName = "marked_chapters")
data class MarkedChapterEntity(@PrimaryKey val id: String)

/** The page last read in a chapter of a manga (chapter ids repeat across manga). */
@Entity(tableName = "chapter_track", primaryKeys = ["chapterId", "mangaId"])
data class ChapterTrackEntity(val chapterId: Long, val mangaId: String, val page: Int)

/** A downloaded manga's detail, stored as the detail JSON. */
@Entity(tableName = "downloaded_manga")
data class DownloadedMangaEntity(@PrimaryKey val mangaId: Int, val title: String?, val detail: String)
