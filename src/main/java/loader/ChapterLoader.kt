/*
 * Keeps a manga's chapters sorted by number, each wrapped in a PageResult that starts at its saved
 * page. find looks a chapter up by id and falls back to its number; next and previous step through
 * the sorted order. load takes downloaded files first, otherwise fetches the image URLs, and
 * records progress on the PageResult.
 */
package loader

import android.net.Uri
import com.galdedor.mangaslayer.data.download.DownloadManager
import content.Chapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.MangaRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** A manga's chapters by number; loads a chapter's pages from its download, else its image URLs from the site. */
class ChapterLoader(private val repository: MangaRepository, chapterList: List<Chapter>, private val mangaId: Int) {
    val chapters: List<PageResult> = chapterList.sortedBy { it.number }.map { PageResult(it, it.currentPage) }

    fun find(chapterId: Long, number: Float): PageResult? =
        chapters.firstOrNull { (it.item as Chapter).id == chapterId } ?: find(number)

    fun find(number: Float): PageResult? = chapters.firstOrNull { (it.item as Chapter).number == number }

    fun next(page: PageResult): PageResult? {
        // PageResult doesn't override equals, so indexOf matches by reference, and only entries of
        // chapters are found.
        val index = chapters.indexOf(page)
        return if (index >= 0) chapters.getOrNull(index + 1) else null
    }

    fun previous(page: PageResult): PageResult? {
        val index = chapters.indexOf(page)
        // The first chapter has no previous one.
        return if (index > 0) chapters[index - 1] else null
    }

    suspend fun load(page: PageResult): List<String> {
        page.state = PageResult.State.LOADING
        return try {
            val pages = withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher; a chapter with no url asks the repository for the
                // empty string.
                storedPages(page.item as Chapter) ?: repository.getChapterPages((page.item as Chapter).url.orEmpty())
            }
            page.pages = pages
            page.state = PageResult.State.LOADED
            pages
        } catch (e: Exception) {
            // The failure is recorded on the page, then rethrown so the caller sees it too.
            page.state = PageResult.Error(e)
            throw e
        }
    }

    /** The downloaded pages ("0.jpg", "1.jpg", ...) as file URIs in page order; null when none are stored. */
    private fun storedPages(chapter: Chapter): List<String>? =
        Injekt.get<DownloadManager>().chapterDir(mangaId, chapter.id).listFiles { file -> file.name.matches(Regex("\\d+\\.jpg")) }
            ?.sortedBy { it.nameWithoutExtension.toInt() }?.map { Uri.fromFile(it).toString() }?.takeIf { it.isNotEmpty() }
}
