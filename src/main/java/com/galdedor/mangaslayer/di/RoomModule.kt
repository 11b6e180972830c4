/*
 * Plain factory functions that build the Room user database and wrap it in repository
 * implementations; callers build the database first and pass it into each repository provider,
 * since nothing here caches instances.
 */
package com.galdedor.mangaslayer.di

import android.content.Context
import androidx.room.Room
import com.galdedor.mangaslayer.data.database.UserDatabase
import local.UserDownloadsRepositoryImpl
import local.UserListRepositoryImpl
import migrations.MIGRATION_4_5
import migrations.MIGRATION_5_6
import migrations.MIGRATION_6_7
import migrations.MIGRATION_7_8
import migrations.MIGRATION_8_9
import preferences.PreferencesHelper
import repository.MangaRepository
import repository.UserDownloadsRepository
import repository.UserListRepository

object RoomModule {

    fun provideRoomDb(context: Context): UserDatabase {
        return Room.databaseBuilder(
            context,
            UserDatabase::class.java,
            "mangaDB.db"
        )
            .addMigrations(MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9)
            .build()
    }

    fun provideUserDownloadsRepository (userDatabase: UserDatabase): UserDownloadsRepository
    {
        return UserDownloadsRepositoryImpl(userDatabase)
    }

    fun provideUserListRepository(userDatabase: UserDatabase, mangaRepository: MangaRepository, preferencesHelper: PreferencesHelper): UserListRepository
    {
        return UserListRepositoryImpl(userDatabase, mangaRepository, preferencesHelper)
    }
}
