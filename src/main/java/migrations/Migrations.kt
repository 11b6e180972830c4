/*
 * Builds Room migrations for versions 4 through 9 that each run the same CREATE TABLE IF NOT
 * EXISTS statements. A database at any of those versions ends with every current table, and tables
 * already present are left as they are, rows included.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** The current entities' tables as Room creates them; each step creates those still missing. */
private val TABLES = listOf(
    "CREATE TABLE IF NOT EXISTS `user_list` (`mangaId` INTEGER NOT NULL, `type` TEXT NOT NULL, `title` TEXT, `poster` TEXT, `timeAdded` INTEGER NOT NULL, PRIMARY KEY(`mangaId`, `type`))",
    "CREATE TABLE IF NOT EXISTS `marked_chapters` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))",
    "CREATE TABLE IF NOT EXISTS `chapter_track` (`chapterId` INTEGER NOT NULL, `mangaId` TEXT NOT NULL, `page` INTEGER NOT NULL, PRIMARY KEY(`chapterId`, `mangaId`))",
    "CREATE TABLE IF NOT EXISTS `downloaded_manga` (`mangaId` INTEGER NOT NULL, `title` TEXT, `detail` TEXT NOT NULL, PRIMARY KEY(`mangaId`))",
    "CREATE TABLE IF NOT EXISTS `downloads` (`chapterId` INTEGER NOT NULL, `mangaId` INTEGER NOT NULL, `mangaTitle` TEXT, `chapterName` TEXT, `chapterUrl` TEXT, `chapterNumber` REAL NOT NULL, `status` INTEGER NOT NULL, `position` INTEGER NOT NULL, `pages` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))"
)

/**
 * Each migration spans one version, from to from + 1; for example, createMissingTables(6) is the 6
 * to 7 step. Running the same statements again at a later step does nothing, since each one is IF
 * NOT EXISTS.
 */
private fun createMissingTables(from: Int) = object : Migration(from, from + 1) {
    override fun migrate(db: SupportSQLiteDatabase) = TABLES.forEach { db.execSQL(it) }
}

val MIGRATION_4_5 = createMissingTables(4)
val MIGRATION_5_6 = createMissingTables(5)
val MIGRATION_6_7 = createMissingTables(6)
val MIGRATION_7_8 = createMissingTables(7)
val MIGRATION_8_9 = createMissingTables(8)
