package com.galdedor.mangaslayer.domain.model.remote.chapter

/** A chapter as the detail page lists it (id: JspChapterKt.toRelease); isDownloaded and isRead come from the device. */
data class MangaChapter(
    val number: Double,
    val name: String?,
    val date: String? = null,
    val id: Long,
    val url: String?,
    val pages: List<String>? = null,
    val isDownloaded: Boolean = false,
    val isRead: Boolean = false
)
