package usecase

import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.download.DownloadManager

/** Removes a manga from a list; from "downloads" also its stored detail, downloads and pages. */
class DeleteMangaUseCase(private val userDatabase: UserDatabase, private val downloadManager: DownloadManager) {
    suspend operator fun invoke(mangaId: Int, listType: String) {
        userDatabase.userListDao().delete(listType, listOf(mangaId))
        if (listType == "downloads") {
            userDatabase.downloadedMangaDao().delete(mangaId)
            downloadManager.deleteManga(mangaId)
        }
    }
}
