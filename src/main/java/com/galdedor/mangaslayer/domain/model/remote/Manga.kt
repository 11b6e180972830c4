package com.galdedor.mangaslayer.domain.model.remote

/** A manga summary as a remote detail describes it (MangaDetail.toManga, recommendations, related). */
data class Manga(
    val id: String?,
    val title: String?,
    val genres: List<String>?,
    val poster: String?,
    val rating: String?,
    val storyStatus: String?,
    val chapters: Double?,
    val type: String?,
    val url: String?
)
