package com.galdedor.mangaslayer.domain.model.remote

/** A manga summary made by MangaDetailKt.toManga. */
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
