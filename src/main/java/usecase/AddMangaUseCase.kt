/*
 * Saves a downloaded manga and lists it under "downloads" inside one Room transaction, so both
 * rows are written or neither is.
 */
package usecase

import androidx.room.withTransaction
import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.database.entity.DownloadedMangaEntity
import com.galdedor.mangaslayer.data.database.entity.UserListMangaEntity
import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import com.google.gson.Gson

/** Stores a downloaded manga's detail and puts the manga in the "downloads" list. */
class AddMangaUseCase(private val userDatabase: UserDatabase, private val gson: Gson) {
    suspend operator fun invoke(entity: DownloadedMangaEntity): Boolean {
        // The poster is read from the entity's JSON detail. If the detail parses to null, the list
        // entry is stored without a poster.
        val poster = gson.fromJson(entity.detail, MangaDetail::class.java)?.poster
        userDatabase.withTransaction {
            userDatabase.downloadedMangaDao().insert(entity)
            userDatabase.userListDao().insertAll(
                listOf(UserListMangaEntity(entity.mangaId, "downloads", entity.title, poster, System.currentTimeMillis()))
            )
        }
        return true
    }
}
