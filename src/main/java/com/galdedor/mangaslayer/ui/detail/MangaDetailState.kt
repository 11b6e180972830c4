/*
 * Immutable UI state for the manga detail screen: loading flag, error flag and text, and the
 * loaded detail.
 */
package com.galdedor.mangaslayer.ui.detail

import androidx.annotation.Keep

import com.galdedor.mangaslayer.data.model.manga.MangaDetail

@Keep
data class MangaDetailState(
    val isLoading : Boolean = false,
    val isError : Boolean = false,
    val mangaDetail : MangaDetail? = null,
    val error : String = ""
)
