package com.galdedor.mangaslayer.ui.notification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.InvalidatingPagingSourceFactory
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import api.MangaApi
import com.galdedor.mangaslayer.data.paging.PageNumberSource
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** The signed-in user's notifications; a change made here reloads the list. */
class NotificationViewModel(private val api: MangaApi) : ViewModel() {
    constructor() : this(Injekt.get())

    private val sources = InvalidatingPagingSourceFactory { PageNumberSource { page -> api.getNotifications(page) } }
    private val notifications = Pager(PagingConfig(pageSize = 20, enablePlaceholders = false), pagingSourceFactory = sources).flow
        .cachedIn(viewModelScope)

    fun pagedNotifications() = notifications

    suspend fun markAllRead() {
        runCatching { api.markAllRead() }.onSuccess { sources.invalidate() }
    }

    suspend fun deleteAll() {
        runCatching { api.deleteAllNotifications() }.onSuccess { sources.invalidate() }
    }
}
