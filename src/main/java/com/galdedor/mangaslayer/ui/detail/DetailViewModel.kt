/*
 * Holds the state of a manga detail screen: the manga detail, its stats, a locally stored copy and
 * the chapter list, filled from use cases and repositories. Detail arrives as a StateFlow of
 * MangaDetailState built from Resource results, chapters as chaptersFlow holding a Result, and the
 * rest through LiveData. Marking chapters or deleting marks writes through the user list
 * repository and then reloads chapters, passing along the previous list. retryGetMangaDetail
 * drives both detail and chapter loading and cancels its previous attempt first.
 */
package com.galdedor.mangaslayer.ui.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import usecase.ChaptersUseCase
import usecase.MangaDetailUseCase
import downloads.DownloadedMangaDetailRepository
import com.galdedor.mangaslayer.data.database.entity.MarkedChapterEntity
import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import com.galdedor.mangaslayer.data.model.manga.MangaStats
import resource.Resource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import repositoryimpl.UserListRepositoryImpl
import repository.UserListRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class DetailViewModel(
    private val getMangaDetailUseCase: MangaDetailUseCase,
    private val getChaptersUseCase: ChaptersUseCase,
    private val downloadedMangaDetail: DownloadedMangaDetailRepository,
    private val userListRepository: UserListRepository
): ViewModel() {
    /**
     * Resolves dependencies from Injekt; the two DownloadedMangaDetailRepository constructor calls
     * create separate instances, one owned by ChaptersUseCase and one by this class.
     */
    constructor() : this(
        MangaDetailUseCase(Injekt.get()),
        ChaptersUseCase(Injekt.get(), Injekt.get(), DownloadedMangaDetailRepository(Injekt.get(), Injekt.get())),
        DownloadedMangaDetailRepository(Injekt.get(), Injekt.get()),
        Injekt.get()
    )

    private val mangaDetailState = MutableStateFlow(MangaDetailState())

    private val chapterState = MutableStateFlow(ChapterState())
    /**
     * Null until the first chapter emission; each later emission replaces the whole value,
     * failures included.
     */
    private val mutableChaptersFlow: MutableStateFlow<Result<List<Any>>?> = MutableStateFlow(null)
    val chaptersFlow: StateFlow<Result<List<Any>>?> = mutableChaptersFlow

    private val localMangaDetailLiveData: MutableLiveData<MangaDetail?> = MutableLiveData()

    private val mangaDetailLiveData = MutableLiveData<MangaDetail>()
    private val publicMangaDetailLiveData: LiveData<MangaDetail> = mangaDetailLiveData

    private val mangaStatsLiveData = MutableLiveData<MangaStats?>()
    private val publicMangaStatsLiveData: LiveData<MangaStats?> = mangaStatsLiveData

    /**
     * LiveData value setters must run on the main thread, so callers of both publish methods must
     * be on it.
     */
    fun publishMangaDetail(data: MangaDetail){
        mangaDetailLiveData.value = data
    }

    fun publishMangaStats(stats: MangaStats?) {
        mangaStatsLiveData.value = stats
    }

    fun deleteMangaMarks(idList: List<String>, mangaId: Int, mangaTitle: String) {
        viewModelScope.launch {
            (userListRepository as UserListRepositoryImpl).let {
                it.deleteMarks(idList)
                // Runs in the same coroutine after deleteMarks returns, so the reload sees the
                // result of the deletion.
                loadChapters(mangaId, mangaTitle)
            }
        }
    }

    private fun getLocalMangaDetailLiveData(): LiveData<MangaDetail?> = localMangaDetailLiveData

    /**
     * Returns at once; observers get the stored detail, possibly null, only when the launched
     * lookup finishes.
     */
    fun getLocalMangaDetail(mangaId: Int): LiveData<MangaDetail?> {
        viewModelScope.launch {
            localMangaDetailLiveData.value = downloadedMangaDetail(mangaId)
        }
        return getLocalMangaDetailLiveData()
    }

    fun getMangaDetailLiveData(): LiveData<MangaDetail> =
        publicMangaDetailLiveData

    fun getMangaChapters(
        mangaId: Int,
        mangaTitle: String,
        refresh: Boolean = false,
        filter: String? = null,
        downLoaded: Boolean = false
    ) {
        // Every call starts another collector in viewModelScope; earlier ones keep running and
        // also write mutableChaptersFlow.
        viewModelScope.launch {
            getChaptersUseCase(
                mangaId,
                mangaTitle,
               refresh = refresh,
                filter = filter,
                downLoaded = downLoaded
            ).collect {
                mutableChaptersFlow.value = it
            }
        }
    }

    /**
     * Collection runs in viewModelScope, so this returns the shared state immediately rather than
     * the loaded detail.
     */
    suspend fun getMangaDetail(mangaId: Any?): StateFlow<MangaDetailState> {
        getMangaDetailUseCase(mangaId).onEach {
            mangaDetailState.value = when(it) {
                is Resource.Success -> {
                    MangaDetailState(mangaDetail = it.data)
                }
                is Resource.Error -> {
                    // An error with a null message yields isError true and the text "error
                    // occurred".
                    MangaDetailState(
                        isError = true, error = it.message ?: "error occurred"
                    )
                }
                is Resource.Loading -> MangaDetailState(isLoading = true)
            }
        }.launchIn(viewModelScope)
        return getMangaDetailState()
    }

    private fun getMangaDetailState(): StateFlow<MangaDetailState> = mangaDetailState

    fun getMangaStatsLiveData(): LiveData<MangaStats?> = publicMangaStatsLiveData

    fun markAllChapters(
        markedChaptersList: List<MarkedChapterEntity>,
        mangaId: Int,
        mangaTitle: String
    ) {
        viewModelScope.launch {
            (userListRepository as UserListRepositoryImpl).let {
                it.markChapters(markedChaptersList)
                // Reloads only after markChapters returns, so the new marks appear in the reloaded
                // list.
                loadChapters(mangaId, mangaTitle)
            }
        }
    }

    // Reloads the chapters, handing over the last successfully loaded list
    suspend fun loadChapters(
        id: Int,
        mangaTitle: String?,
        refresh: Boolean = false
    ) {
        // oldChapters is null when nothing has loaded yet or the last result was a failure;
        // collect suspends the caller until the use case flow completes.
        getChaptersUseCase(id, mangaTitle,
            oldChapters = mutableChaptersFlow.value?.getOrNull(),
            refresh = refresh
        ).collect {
            mutableChaptersFlow.value = it
        }
    }

    private var retryJob: Job? = null

    fun retryGetMangaDetail(mangaId: Any, mangaTitle: String,retry: Boolean = false) {
        // Cancelling stops only work that is a child of this job; collectors started by
        // getMangaDetail and getMangaChapters run in viewModelScope and keep going.
        retryJob?.cancel()
        retryJob = viewModelScope.launch {
            when(mangaId) {
                is Int -> {
                    // With an Int id, detail and chapters are requested side by side using the
                    // same id.
                    getMangaDetail(mangaId)
                    getMangaChapters(
                        mangaId,
                        mangaTitle,
                        refresh = retry
                    )
                }
                else -> {
                    // A StateFlow never completes, so this collect lasts until the next retry or until
                    // viewModelScope is cleared; each new state carrying a detail starts a chapter
                    // fetch using that detail's _id.
                    getMangaDetail(mangaId).collect {
                        // Loading and error states carry no detail, so they start no chapter
                        // fetch.
                        it.mangaDetail?.let { mDetail ->
                            getMangaChapters(
                                mDetail._id,
                                mangaTitle,
                                refresh = retry
                            )
                        }
                    }
                }
            }
        }
    }
}
