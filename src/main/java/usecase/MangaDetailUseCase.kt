/*
 * Wraps MangaRepository.getMangaDetail in a flow that emits Loading, then Success with the detail
 * or Error with the exception's message. Cancellation is rethrown rather than turned into an
 * Error.
 */
package usecase

import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import repository.MangaRepository
import resource.Resource

/** Loading, then Success or Error. */
class MangaDetailUseCase(private val mangaRepository: MangaRepository) {
    operator fun invoke(mangaId: Any?): Flow<Resource<MangaDetail>> = flow {
        emit(Resource.Loading)
        val result = try {
            Resource.Success(mangaRepository.getMangaDetail(mangaId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Resource.Error(e.message)
        }
        emit(result)
    }
}
