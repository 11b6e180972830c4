package repository

import androidx.paging.PagingSource
import api.MangaApi
import com.galdedor.mangaslayer.data.model.manga.Manga
import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import com.galdedor.mangaslayer.data.model.user.StatusItem
import com.galdedor.mangaslayer.data.model.user.UpdateCover
import com.galdedor.mangaslayer.data.model.user.UserList
import com.galdedor.mangaslayer.domain.model.SearchBody
import model.ListType
import okhttp3.MultipartBody

interface ConfigRepository {
    suspend fun fetchConfig()
}

/** The API, and the manga site read through the plain client. */
interface MangaRepository {
    val api: MangaApi
    /** Refreshes the stored catalogue (the first page of latest updates). */
    suspend fun refresh()
    fun mangaPagingSource(type: ListType): PagingSource<Int, Manga>
    suspend fun search(body: SearchBody, page: Int): List<Manga>
    /** mangaId is the manga's id (Int) or its slug (String). */
    suspend fun getMangaDetail(mangaId: Any?): MangaDetail
    suspend fun getChapterPages(chapterUrl: String): List<String>
    suspend fun sendImage(part: MultipartBody.Part): Result<UpdateCover>
    suspend fun fetchListStatus(key: String): Result<Pair<StatusItem, Int>>
}

interface UserListRepository {
    fun getUserList(type: String): PagingSource<Int, UserList>
}

interface UserDownloadsRepository
