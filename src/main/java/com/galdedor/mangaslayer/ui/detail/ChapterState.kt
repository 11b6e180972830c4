/*
 * Holds one snapshot of chapter loading: loading and error flags, the fetched chapters, and the
 * failure cause.
 */
package com.galdedor.mangaslayer.ui.detail

import androidx.annotation.Keep
import com.galdedor.mangaslayer.domain.model.remote.chapter.MangaChapter

@Keep
data class ChapterState(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val chapterList: List<MangaChapter>? = null,
    val throwable: Throwable? = null,
)
