package com.galdedor.mangaslayer.data.model.manga

import com.galdedor.mangaslayer.data.database.entity.UserListMangaEntity
import com.galdedor.mangaslayer.domain.model.remote.chapter.MangaChapter

/** A manga as the site's list pages show it; id is the hash of its URL. */
data class Manga(
    val id: Int,
    val latestChapter: String?,
    val poster: String?,
    val title: String?,
    val rating: Double?,
    val count: Int? = 0,
    val genres: List<String>?,
    val addedAt: String?,
    val slug: String?
)

/** A manga's detail page; _id is the same URL hash as Manga.id. */
data class MangaDetail(
    val _id: Int,
    val slug: String? = null,
    val url: String? = null,
    val title: String? = null,
    val poster: String? = null,
    val overview: String? = null,
    val rating: Double? = null,
    val otherNames: String? = null,
    val writer: String? = null,
    val artists: String? = null,
    val genres: List<String>? = null,
    val type: String? = null,
    val releaseDate: String? = null,
    val status: String? = null,
    val chapters: List<MangaChapter>? = null
)

data class MangaStats(
    val mangaId: Int? = null,
    val favorite: Int = 0,
    val watching: Int = 0,
    val willWatch: Int = 0,
    val watched: Int = 0,
    val noWatch: Int = 0,
    val comments: Int = 0
)

fun MangaDetail.toUserListMangaEntity(type: String) =
    UserListMangaEntity(_id, type, title, poster, System.currentTimeMillis())
