/*
 * Implements MangaRepository by scraping the manga site's HTML through the client provider's
 * OkHttp client and mapping it with Jspoon; the cover upload and list status go to MangaApi
 * instead. Every page read goes through fetch, which returns null on 404 and throws on other
 * failures. fetchList and getMangaDetail store each id-to-slug pair in SharedPreferences, so
 * getMangaDetail given only an Int can build the page URL. SitePagingSource turns a page fetcher
 * into a forward-only Paging source.
 */
package repositoryimpl

import android.content.SharedPreferences
import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.MangaApi
import client.ClientProvider
import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.model.manga.Manga
import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import com.galdedor.mangaslayer.data.model.user.StatusItem
import com.galdedor.mangaslayer.data.model.user.UpdateCover
import com.galdedor.mangaslayer.domain.model.SearchBody
import com.galdedor.mangaslayer.provider.lekmanga.JspChapterKt
import com.galdedor.mangaslayer.provider.lekmanga.JspMangaDetail
import com.galdedor.mangaslayer.provider.lekmanga.JspMangaKt
import com.galdedor.mangaslayer.provider.lekmanga.JspMangaList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.ListType
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MultipartBody
import okhttp3.Request
import org.jsoup.Jsoup
import pl.droidsonroids.jspoon.Jspoon
import repository.ConfigRepository
import repository.MangaRepository
import timber.log.Timber
import java.io.IOException

/** Reads the manga site; each manga seen is kept as "manga_slug_<id>" so one known by id alone can be opened. */
class MangaRepositoryImpl(
    override val api: MangaApi,
    private val configRepository: ConfigRepository,
    private val userDatabase: UserDatabase,
    private val preferences: SharedPreferences,
    private val clientProvider: ClientProvider
) : MangaRepository {
    private val jspoon = Jspoon.create()

    /**
     * Reads the first latest page only so that its slugs are remembered. Failures are logged
     * rather than thrown, while cancellation is rethrown so the calling coroutine still stops.
     */
    override suspend fun refresh() {
        try {
            fetchList(listUrl(ListType.LATEST, 1))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.w(e, "Catalogue refresh failed")
        }
    }

    /**
     * Each call builds a fresh source, as Paging needs after invalidation.
     */
    override fun mangaPagingSource(type: ListType): PagingSource<Int, Manga> = SitePagingSource { page -> fetchList(listUrl(type, page)) }

    override suspend fun search(body: SearchBody, page: Int): List<Manga> {
        // For example, query "one", genres [a, b] and page 2 give <site>/search/page/2/ with s=one
        // and genres=a,b; a null query or genre list becomes an empty parameter.
        val url = "${clientProvider.siteUrl}/search/page/$page/".toHttpUrl().newBuilder()
            .addQueryParameter("s", body.query.orEmpty())
            .addQueryParameter("genres", body.genres.orEmpty().joinToString(","))
            .build()
        return fetchList(url.toString())
    }

    override suspend fun getMangaDetail(mangaId: Any?): MangaDetail {
        // An Int is looked up in the stored slugs first, then by scanning the series list; any
        // other non-null value is used as the slug itself.
        val slug = when (mangaId) {
            is Int -> preferences.getString(slugKey(mangaId), null) ?: findSlug(mangaId) ?: throw IOException("Unknown manga: $mangaId")
            null -> throw IOException("No manga given")
            else -> mangaId.toString()
        }
        val pageUrl = "${clientProvider.siteUrl}/manga/$slug/"
        val html = fetch(pageUrl) ?: throw IOException("Manga not found: $slug")
        val page = jspoon.adapter(JspMangaDetail::class.java).fromHtml(html)
        val url = page.url ?: pageUrl
        // Chapters are numbered from their position: with three listed, the entries get 3, 2 and
        // 1.
        val chapters = page.chapters.orEmpty()
        // The site lists the newest chapter first, so the last entry is chapter 1.
        val detail = MangaDetail(
            _id = url.hashCode(),
            slug = slug,
            url = url,
            title = page.title,
            poster = page.poster,
            overview = page.overview,
            rating = page.averageRate?.toDoubleOrNull(),
            otherNames = page.otherNames,
            writer = page.writer,
            artists = page.artists,
            genres = page.genres,
            type = page.type,
            releaseDate = page.releaseDate,
            status = page.status,
            chapters = chapters.mapIndexed { index, chapter -> JspChapterKt.toRelease(chapter, (chapters.size - index).toDouble()) }
        )
        // The id is the URL's hashCode, so storing the slug under it lets that Int find this page
        // again.
        remember(detail._id, slug)
        return detail
    }

    override suspend fun getChapterPages(chapterUrl: String): List<String> {
        // A relative path such as /manga/x/chapter-1/ is prefixed with the site URL.
        val url = if (chapterUrl.startsWith("http")) chapterUrl else clientProvider.siteUrl + chapterUrl
        val html = fetch(url) ?: throw IOException("Chapter not found: $url")
        // Image URLs are resolved against the chapter page; where absUrl gives nothing, the raw
        // src is kept, and blank ones are dropped.
        return Jsoup.parse(html, url).select("div.reading-content img")
            .map { it.absUrl("src").ifBlank { it.attr("src") }.trim() }
            .filter { it.isNotEmpty() }
    }

    override suspend fun sendImage(part: MultipartBody.Part): Result<UpdateCover> = runCatching { api.sendImage(part) }

    override suspend fun fetchListStatus(key: String): Result<Pair<StatusItem, Int>> = runCatching {
        val item = api.fetchListStatus(key)
        // Pairs the item with how many statuses it holds, or 0 when that list is null.
        item to (item.statuses?.size ?: 0)
    }

    private fun listUrl(type: ListType, page: Int): String {
        val path = when (type) {
            ListType.MANGA_LIST -> "manga-list"
            ListType.TOP_MANGA -> "top"
            ListType.LATEST -> "latest"
        }
        // For example, TOP_MANGA with page 3 gives <site>/top/page/3/.
        return "${clientProvider.siteUrl}/$path/page/$page/"
    }

    /** A page past the last one (404) is empty. */
    private suspend fun fetchList(url: String): List<Manga> {
        // A 404 means the listing is past its last page.
        val html = fetch(url) ?: return emptyList()
        val manga = jspoon.adapter(JspMangaList::class.java).fromHtml(html).manga.orEmpty().map { JspMangaKt.toManga(it) }
        manga.forEach { if (it.slug != null) remember(it.id, it.slug) }
        return manga
    }

    /** Reads the series list's pages in order until one gives [id] (fetchList remembers it) or the list ends. */
    private suspend fun findSlug(id: Int): String? {
        // Costs one request per page scanned: an id on page 4 means four fetches, each also
        // remembering that page's slugs.
        var page = 1
        while (true) {
            val manga = fetchList(listUrl(ListType.MANGA_LIST, page++))
            if (manga.isEmpty()) return null
            manga.firstOrNull { it.id == id }?.let { return it.slug }
        }
    }

    private fun remember(id: Int, slug: String) {
        // Writes only when the stored slug differs, so repeat visits cause no writes.
        if (preferences.getString(slugKey(id), null) != slug) preferences.edit().putString(slugKey(id), slug).apply()
    }

    private fun slugKey(id: Int) = "manga_slug_$id"

    /** null on 404. */
    private suspend fun fetch(url: String): String? = withContext(Dispatchers.IO) {
        // The blocking call runs on the IO dispatcher; use closes the response whichever branch is
        // taken.
        clientProvider.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            when {
                response.code == 404 -> null
                // Any other non-2xx code, such as 503, becomes an IOException, which
                // SitePagingSource turns into an error result and refresh logs.
                !response.isSuccessful -> throw IOException("HTTP ${response.code}: $url")
                else -> response.body!!.string()
            }
        }
    }
}

/** Pages 1, 2, ... until an empty one. */
class SitePagingSource(private val fetchPage: suspend (Int) -> List<Manga>) : PagingSource<Int, Manga>() {
    /**
     * With no refresh key, a refresh restarts at page 1, the null-key case in load.
     */
    override fun getRefreshKey(state: PagingState<Int, Manga>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Manga> {
        val page = params.key ?: 1
        return try {
            val manga = fetchPage(page)
            // Pages only forward: if page 7 comes back empty, nextKey is null and the list ends;
            // otherwise the next key is page + 1.
            LoadResult.Page(manga, prevKey = null, nextKey = if (manga.isEmpty()) null else page + 1)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so Paging can stop the load instead of showing it as an
            // error.
            throw e
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
