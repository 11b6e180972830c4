package local

import com.galdedor.mangaslayer.data.database.UserDatabase
import repository.UserDownloadsRepository

/** The user's downloads, kept in the user database. */
class UserDownloadsRepositoryImpl(private val userDatabase: UserDatabase) : UserDownloadsRepository
