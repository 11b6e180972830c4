/*
 * Implements UserDownloadsRepository over the database with no members of its own.
 */
package local

import com.galdedor.mangaslayer.data.database.UserDatabase
import repository.UserDownloadsRepository

class UserDownloadsRepositoryImpl(private val userDatabase: UserDatabase) : UserDownloadsRepository
