package com.galdedor.mangaslayer.ui.reader

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galdedor.mangaslayer.R
import content.Chapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import loader.ChapterLoader
import loader.PageResult
import loader.ReaderState
import repository.MangaRepository
import timber.log.Timber
import utils.toast
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import viewer.PageListMode

/** The reader mode on screen (the activity drops it in onDestroy). */
var readerSession: PageListMode? = null

/** The chapter read, the page on screen (null until shown) and the loading state; "chapterNumber" survives process death. */
class ReaderViewModel(
    val savedStateHandle: SavedStateHandle,
    internal val mangaRepository: MangaRepository
) : ViewModel() {
    constructor(savedStateHandle: SavedStateHandle) : this(savedStateHandle, Injekt.get())

    val mutableCurrentPage = MutableStateFlow<Int?>(null)
    val mutablePageState = MutableStateFlow<ReaderState.Ready?>(null)
    var chapterLoader: ChapterLoader? = null

    private val mutableReaderState = MutableStateFlow<ReaderState>(ReaderState.Wait)

    /** A re-created screen gets Loading first (to build its viewer), then the chapter. */
    val readerStateFlow: Flow<ReaderState> = flow {
        if (mutableReaderState.value is ReaderState.Ready) emit(ReaderState.Loading)
        emitAll(mutableReaderState)
    }

    /** The left button: previous chapter, next when reading right to left. */
    fun loadPrevious(activity: ReaderActivityV2, isLTR: Boolean) = openNear(activity, if (isLTR) -1 else 1)

    fun loadNext(activity: ReaderActivityV2, isLTR: Boolean) = openNear(activity, if (isLTR) 1 else -1)

    private fun openNear(activity: ReaderActivityV2, step: Int) {
        val loader = chapterLoader ?: return
        val current = mutablePageState.value?.page ?: return
        val target = if (step > 0) loader.next(current) else loader.previous(current)
        val context = activity.applicationContext
        if (target == null) {
            context.toast(if (step > 0) R.string.reader_no_next_chapter else R.string.reader_no_previous_chapter)
            return
        }
        viewModelScope.launch {
            if (!openChapter(loader, target)) context.toast(R.string.reader_load_error)
        }
    }

    internal suspend fun openChapter(loader: ChapterLoader, page: PageResult): Boolean {
        mutableReaderState.value = ReaderState.Loading
        return try {
            if (page.state != PageResult.State.LOADED) loader.load(page)
            showChapter(page)
            true
        } catch (e: Exception) {
            Timber.e(e, "Loading ${(page.item as Chapter).url}")
            mutableReaderState.value = ReaderState.Error(e)
            false
        }
    }

    internal fun showChapter(page: PageResult) {
        val ready = ReaderState.Ready(page)
        mutablePageState.value = ready
        mutableCurrentPage.value = page.savedIndex
        savedStateHandle["chapterNumber"] = (page.item as Chapter).number
        mutableReaderState.value = ready
    }

    internal fun fail(t: Throwable) {
        mutableReaderState.value = ReaderState.Error(t)
    }
}

/** Opens the chapter asked for (by id, else number), or after process death the one being read. */
suspend fun ReaderActivityV2.loadChapter(
    chapterId: Long,
    mangaId: Int,
    chapterList: List<Chapter>,
    chapterNumber: Float,
    title: String
) {
    // onCreate sets up the reader mode after starting this: a chapter read from storage may be ready at once.
    yield()
    val vm = ViewModelProvider(this)[ReaderViewModel::class.java]
    val loader = vm.chapterLoader ?: ChapterLoader(vm.mangaRepository, chapterList, mangaId).also { vm.chapterLoader = it }
    val savedNumber = vm.savedStateHandle.get<Float>("chapterNumber")
    val page = if (savedNumber != null) loader.find(savedNumber) else loader.find(chapterId, chapterNumber)
    if (page == null) {
        vm.fail(NoSuchElementException("No chapter $chapterId ($chapterNumber) of $mangaId"))
        toast(R.string.reader_load_error)
        return
    }
    if (!vm.openChapter(loader, page)) toast(R.string.reader_load_error)
}

/** Reading ran on into the next chapter already on screen. */
suspend fun loadPage(loader: ChapterLoader, vm: ReaderViewModel, page: PageResult) {
    if (page.state != PageResult.State.LOADED) {
        try {
            loader.load(page)
        } catch (e: Exception) {
            Timber.e(e, "Loading ${(page.item as Chapter).url}")
            vm.fail(e)
            return
        }
    }
    vm.showChapter(page)
}

suspend fun fetchPage(loader: ChapterLoader, vm: ReaderViewModel, chapter: PageResult) {
    try {
        loader.load(chapter)
    } catch (e: Exception) {
        Timber.e(e, "Preloading ${(chapter.item as Chapter).url}")
        return
    }
    withContext(Dispatchers.Main) {
        if (vm.chapterLoader === loader) readerSession?.onChapterPreloaded(chapter)
    }
}
