package com.galdedor.mangaslayer.domain.model.remote.chapter

/**
 * One chapter of a manga as its detail page lists it. id is the hash of the URL-encoded name
 * (see JspChapterKt.toRelease); url is the chapter page that holds its images. pages holds the
 * chapter's image URLs once they are known; isDownloaded and isRead are filled from the device.
 */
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
