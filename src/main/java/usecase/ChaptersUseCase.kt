/*
 * Builds a manga's chapter list as a one-shot Flow that emits a single Result. It picks the source
 * first: the reused oldChapters, the stored detail of a downloaded manga, or the repository. It
 * then marks each chapter read from the user's list marks and filters by name. Errors become
 * Result.failure, except cancellation, which is rethrown so the collector can still be cancelled.
 */
package usecase

import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.domain.model.remote.chapter.MangaChapter
import downloads.DownloadedMangaDetailRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import repository.MangaRepository
import java.io.IOException

/** Chapters with read marks, from oldChapters (unless refresh), the downloaded detail, or the site. */
class ChaptersUseCase(
    private val mangaRepository: MangaRepository,
    private val userDatabase: UserDatabase,
    private val downloadedMangaDetail: DownloadedMangaDetailRepository
) {
    operator fun invoke(
        mangaId: Int,
        mangaTitle: String?,
        oldChapters: List<Any>? = null,
        refresh: Boolean = false,
        filter: String? = null,
        downLoaded: Boolean = false
    ): Flow<Result<List<Any>>> = flow {
        val result = try {
            val chapters: List<MangaChapter> = when {
                // oldChapters may hold other item types, and only the MangaChapter entries are
                // kept.
                oldChapters != null && !refresh -> oldChapters.filterIsInstance<MangaChapter>()
                // A missing stored detail gives an empty list, not an error.
                downLoaded -> downloadedMangaDetail(mangaId)?.chapters.orEmpty().map { it.copy(isDownloaded = true) }
                else -> mangaRepository.getMangaDetail(mangaId).chapters
                    ?: throw IOException("No chapters for ${mangaTitle ?: mangaId}")
            }
            // Marks are keys of the form mangaId-chapterId, so chapter 12 of manga 5 counts as
            // read when "5-12" is present.
            val marks = userDatabase.userListDao().getMarks(mangaId).toSet()
            // A null or blank filter keeps every chapter. Otherwise the filter is matched as a
            // case-insensitive substring of the name, with a null name treated as empty.
            Result.success(
                chapters
                    .filter { filter.isNullOrBlank() || it.name.orEmpty().contains(filter, ignoreCase = true) }
                    .map { it.copy(isRead = "$mangaId-${it.id}" in marks) }
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        emit(result)
    }
}
