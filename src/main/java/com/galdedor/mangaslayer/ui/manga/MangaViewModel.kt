package com.galdedor.mangaslayer.ui.manga

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import api.MangaApi
import com.galdedor.mangaslayer.data.model.manga.Manga
import kotlinx.coroutines.flow.Flow
import model.ListType
import preferences.PreferencesHelper
import repository.MangaRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import android.app.Application
import android.content.Intent
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.model.comment.CommentBody
import com.galdedor.mangaslayer.data.model.comment.CommentDto
import com.galdedor.mangaslayer.data.model.comment.CommentReport
import com.galdedor.mangaslayer.data.model.comment.VoteBody
import com.galdedor.mangaslayer.data.model.user.ApiResponse
import com.galdedor.mangaslayer.data.paging.PageNumberSource
import com.galdedor.mangaslayer.ui.detail.DetailActivity
import exception.CodeErrorException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch
import retrofit2.HttpException
import utils.toast

class MangaViewModel(
    private val mangaRepository: MangaRepository,
    private val api: MangaApi,
    private val preferencesHelper: PreferencesHelper
) : ViewModel() {
    constructor() : this(Injekt.get(), Injekt.get(), Injekt.get())

    /** Set by MangaListFragment before it collects mangaList. */
    var listType = ListType.LATEST

    val latestManga: Flow<PagingData<Manga>> by lazy { pager(ListType.LATEST) }
    val mangaList: Flow<PagingData<Manga>> by lazy { pager(listType) }

    private fun pager(type: ListType) =
        Pager(PagingConfig(pageSize = 20)) { mangaRepository.mangaPagingSource(type) }.flow.cachedIn(viewModelScope)

    // -- comments: below this line --

    /** The comment lists handed out; a change made here reloads them. */
    private val commentSources = CopyOnWriteArrayList<PageNumberSource<CommentDto>>()

    /** A manga's comments, sorted and filtered as the sort dialog saved. */
    fun comments(mangaId: Int?): Flow<PagingData<CommentDto>> =
        commentPager { page -> api.getComments(mangaId, page, commentSort(), hideIrrelevant()) }

    /** A comment first, then its replies. */
    fun replies(commentId: String?): Flow<PagingData<CommentDto>> = commentPager { page ->
        val replies = api.getReplies(commentId!!, page, commentSort(), hideIrrelevant())
        if (page == 1) listOf(api.getComment(commentId)) + replies else replies
    }

    /** The notified comment, then the reply it names if that still exists. */
    fun notifiedComment(commentId: String?, replyId: String?): Flow<PagingData<CommentDto>> = commentPager { page ->
        if (page > 1) emptyList()
        else listOfNotNull(api.getComment(commentId!!), replyId?.let { runCatching { api.getComment(it) }.getOrNull() })
    }

    /** Posts a comment on a manga, or a reply to parentId. */
    suspend fun addComment(mangaId: Int?, mangaTitle: String?, text: String, parentId: String? = null): CommentDto =
        request { api.postComment(CommentBody(mangaId, mangaTitle, text, parentId)) }.also { invalidateComments() }

    suspend fun editComment(id: String, text: String): CommentDto =
        request { api.editComment(id, CommentBody(null, null, text)) }.also { invalidateComments() }

    suspend fun deleteComment(id: String): ApiResponse =
        request { api.deleteComment(id) }.also { invalidateComments() }

    /** type 0 like, 1 dislike; the same vote again takes it back (server rule). */
    fun postComment(type: Int, mangaId: Int?, commentId: String?, userId: String?, mangaTitle: String?, isReply: Boolean) {
        if (commentId == null) return
        viewModelScope.launch {
            runCatching { request { api.vote(commentId, VoteBody(type, mangaId, userId, mangaTitle, isReply)) } }
                .onSuccess { invalidateComments() }
                .onFailure { Injekt.get<Application>().toast(R.string.unknown_error_occurred) }
        }
    }

    fun reportComment(report: CommentReport) {
        viewModelScope.launch {
            val app = Injekt.get<Application>()
            runCatching { request { api.report(report) } }
                .onSuccess { app.toast(R.string.report_sent) }
                .onFailure { app.toast(R.string.unknown_error_occurred) }
        }
    }

    /** Opens the manga's detail screen (the notified comment's "go to manga" row). */
    fun getMangaByMangaId(id: Int) {
        viewModelScope.launch {
            val app = Injekt.get<Application>()
            runCatching { mangaRepository.getMangaDetail(id) }
                .onSuccess { manga ->
                    app.startActivity(
                        Intent(app, DetailActivity::class.java)
                            .putExtra("mangaId", manga._id)
                            .putExtra("slug", manga.slug)
                            .putExtra("mangaTitle", manga.title)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
                .onFailure { app.toast(R.string.unknown_error_occurred) }
        }
    }

    private fun commentSort() = when (preferencesHelper.preferences.getInt("selectedRadioButtonId", R.id.radioNewest)) {
        R.id.radioOldest -> "oldest"
        R.id.radioMostLiked -> "most_liked"
        else -> "newest"
    }

    private fun hideIrrelevant() = preferencesHelper.preferences.getBoolean("hideIrrelevant", false)

    private fun commentPager(fetchPage: suspend (Int) -> List<CommentDto>): Flow<PagingData<CommentDto>> =
        Pager(PagingConfig(pageSize = 20, enablePlaceholders = false)) {
            PageNumberSource(fetchPage).also { source ->
                commentSources.removeIf { it.invalid }
                commentSources += source
            }
        }.flow

    private fun invalidateComments() = commentSources.forEach { it.invalidate() }

    private suspend fun <T> request(call: suspend () -> T): T = try {
        call()
    } catch (e: HttpException) {
        throw CodeErrorException("${e.code()} ${e.message()}")
    }
}
