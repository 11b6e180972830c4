package com.galdedor.mangaslayer.ui.notification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.InvalidatingPagingSourceFactory
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import api.MangaApi
import com.galdedor.mangaslayer.data.model.notification.Notification
import com.galdedor.mangaslayer.data.paging.PageNumberSource
import kotlinx.coroutines.flow.Flow
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** The signed-in user's notifications (the API knows the user by the token the client sends). */
class NotificationViewModel(private val api: MangaApi) : ViewModel() {
    constructor() : this(Injekt.get())

    private val sources = InvalidatingPagingSourceFactory { PageNumberSource { page -> api.getNotifications(page) } }

    private val notifications: Flow<PagingData<Notification>> =
        Pager(PagingConfig(pageSize = 20, enablePlaceholders = false), pagingSourceFactory = sources).flow
            .cachedIn(viewModelScope)

    fun pagedNotifications(): Flow<PagingData<Notification>> = notifications

    /** Marks every notification read; the list reloads to show it. */
    suspend fun markAllRead() {
        runCatching { api.markAllRead() }.onSuccess { sources.invalidate() }
    }

    /** Deletes every notification; the list reloads empty. */
    suspend fun deleteAll() {
        runCatching { api.deleteAllNotifications() }.onSuccess { sources.invalidate() }
    }
}
