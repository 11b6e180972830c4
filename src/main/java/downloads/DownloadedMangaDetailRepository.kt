/*
 * Reads a manga's saved row from the downloaded-manga table and parses its detail JSON with Gson;
 * if there is no row, the result is null.
 */
package downloads

import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import com.google.gson.Gson

/** A downloaded manga's stored detail, or null. */
class DownloadedMangaDetailRepository(private val userDatabase: UserDatabase, private val gson: Gson) {
    suspend operator fun invoke(mangaId: Int): MangaDetail? =
        userDatabase.downloadedMangaDao().get(mangaId)?.let { gson.fromJson(it.detail, MangaDetail::class.java) }
}
