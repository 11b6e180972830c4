/*
 * Exposes a user's manga lists to the UI as paged data and forwards list, chapter and cover-image
 * actions to two injected repositories. Paging reads go through the repository interface, while
 * saving, marking, deleting, invalidating and syncing go through the same repository cast to its
 * concrete implementation. Writes launch in viewModelScope, so they run without blocking the
 * caller and are cancelled when the view model is cleared. A page counter and a loading flag are
 * kept as state flows that the refresh calls update.
 */
package com.galdedor.mangaslayer.ui.mylist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.galdedor.mangaslayer.data.database.entity.ChapterTrackEntity
import com.galdedor.mangaslayer.data.database.entity.MarkedChapterEntity
import com.galdedor.mangaslayer.data.database.entity.UserListMangaEntity
import com.galdedor.mangaslayer.data.model.user.StatusItem
import com.galdedor.mangaslayer.data.model.user.UpdateCover
import com.galdedor.mangaslayer.data.model.user.UserList

import java.io.File

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import repository.MangaRepository
import repository.UserListRepository
import local.UserListRepositoryImpl
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class UserViewModel(private val userListRepository: UserListRepository, private val mangaRepository :MangaRepository) : ViewModel() {
    /**
     * The no-argument constructor resolves both repositories from Injekt, which lets default view
     * model factories such as `by viewModels()` build this class.
     */
    constructor() : this(Injekt.get(), Injekt.get())

    val repository: MangaRepository get() = mangaRepository

    /**
     * The cast throws ClassCastException if the injected repository is some other implementation.
     */
    private val userLists get() = userListRepository as UserListRepositoryImpl

    private val mutablePage = MutableStateFlow(0)
    val page = mutablePage
    var isRefreshing = false
    val loading = MutableStateFlow(false)

    /**
     * Each call builds a new Pager: pages hold 10 items, the first load asks for 10, and the next
     * page is fetched when 5 items remain. cachedIn keeps loaded pages for as long as the view
     * model lives.
     */
    fun pagedUserList(type: String): Flow<PagingData<UserList>> {
        return Pager(config = PagingConfig(pageSize = 10,
            prefetchDistance = 5, initialLoadSize = 10)
        ) {
            userListRepository.getUserList(type)
        }
            .flow.cachedIn(viewModelScope)
    }
    suspend fun uploadImage(image: File): Result<UpdateCover> {
        val requestFile =image.asRequestBody("image/*".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData(
            "image", image.name, requestFile
        )
        return mangaRepository.sendImage(body)
    }

    /**
     * The key is the manga id and a numeric code for the list type, for example id 12 with type
     * "watched" gives "12:3". An unrecognised type gives "12:null".
     */
    suspend fun fetchListStatus(userList: UserList): Result<Pair<StatusItem, Int>> = mangaRepository.fetchListStatus(
        userList.let {
            "${it.mangaId}:${ when(it.type){
                "favorite"->0
                "recent"->1
                "watched"->3
                "watching"->4
                "will_watch"->5
                "no_watch"->2
                "track"->6
                else ->null
            }}"
        }
    )

    fun refresh(refresh: Boolean) {
            viewModelScope.launch {
                when(refresh){
                    true->{
                        // A second refresh(true) is ignored while isRefreshing stays true.
                        if (!isRefreshing) {
                            isRefreshing=true
                            loading.value=true
                            // A StateFlow skips equal values, so emitting 0 while the page is
                            // already 0 does not notify collectors.
                            mutablePage.emit(0)

                        }
                    }
                    else -> {
                        // refresh(false) only clears the loading flag and leaves isRefreshing
                        // unchanged.
                        loading.value=false
                    }
                }
            }
    }

    fun refresh() = userLists.invalidate()

    fun saveUserListManga(entity: UserListMangaEntity) {
        viewModelScope.launch { userLists.save(entity) }
    }

    fun saveMarkedChapter(entity: MarkedChapterEntity) {
        // A single entity is wrapped in a one-item list for the bulk markChapters call.
        viewModelScope.launch { userLists.markChapters(listOf(entity)) }
    }

    fun saveChapterTrack(entity: ChapterTrackEntity) {
        viewModelScope.launch { userLists.saveChapterTrack(entity) }
    }

    fun deleteUserList(entries: List<UserList>) {
        viewModelScope.launch { userLists.delete(entries) }
    }

    /**
     * Unlike the save methods, this suspends in the caller's own scope.
     */
    suspend fun getAllMangaList() = userLists.sync()
}
