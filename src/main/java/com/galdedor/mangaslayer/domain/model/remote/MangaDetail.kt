/*
 * Holds one manga's detail record as an immutable data class: its titles, metadata, chapter list,
 * and lists of recommended and related Manga entries.
 */
package com.galdedor.mangaslayer.domain.model.remote

import com.galdedor.mangaslayer.domain.model.remote.chapter.MangaChapter

/**
 * Every property is nullable, but the defaults differ. Writer and the alternate titles start
 * empty, genres and related lists start empty, rating starts at 0.0, and chapter starts null, so
 * readers must treat both null and empty as absent.
 */
data class MangaDetail(
    val postId: Int? = null,
    val id: String? = null,
    val writer: String? = "",
    val genres: List<String>? = emptyList(),
    val poster: String? = null,
    val rating: Double? = 0.0,
    val storyStatus: String? = null,
    val overview: String? = null,
    val title: String? = null,
    val translationStatus: Int? = null,
    val type: String? = null,
    val originalTitle: String? = null,
    val chapter: List<MangaChapter>? = null,
    val url: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val nativeTitle: String? = null,
    val source: String? = null,
    val recommendations: List<Manga>? = emptyList(),
    val related: List<Manga>? = emptyList(),
    val backdrop: String? = null,
    val englishTitle: String? = "",
    val romajiTitle: String? = "",
    val synonyms: String? = "",
    val aniMangaId: Int? = null,
)
