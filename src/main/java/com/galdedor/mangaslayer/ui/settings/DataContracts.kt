package com.galdedor.mangaslayer.ui.settings

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.database.entity.UserListMangaEntity
import com.galdedor.mangaslayer.domain.model.MyListExport
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * Export of the user's lists: the user picks where to create a JSON file (the input is its
 * suggested name, "" for the default), and every list row is written there as a MyListExport.
 * The result is true once the file is written.
 */
class ExportDataContract : ActivityResultContract<String, Boolean>() {
    override fun createIntent(context: Context, input: String): Intent =
        Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("application/json")
            .putExtra(Intent.EXTRA_TITLE, input.ifEmpty { "mangaslayer_lists.json" })

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        val uri = intent?.data
        if (resultCode != Activity.RESULT_OK || uri == null) return false
        return try {
            runBlocking(Dispatchers.IO) {
                val rows = Injekt.get<UserDatabase>().userListDao().getAll()
                    .map { MyListExport(it.mangaId.toString(), it.type, it.timeAdded) }
                Injekt.get<Application>().contentResolver.openOutputStream(uri, "wt")!!.use {
                    it.write(Gson().toJson(rows).toByteArray())
                }
            }
            true
        } catch (e: Exception) {
            Timber.w(e, "export failed")
            false
        }
    }
}

/**
 * Import of a file written by ExportDataContract: the user picks it, and its rows are added to
 * the lists (a row already there keeps its title and poster). The result is true once they are
 * stored.
 */
class ImportDataContract : ActivityResultContract<String, Boolean>() {
    override fun createIntent(context: Context, input: String): Intent =
        Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        val uri = intent?.data
        if (resultCode != Activity.RESULT_OK || uri == null) return false
        return try {
            runBlocking(Dispatchers.IO) {
                val text = Injekt.get<Application>().contentResolver.openInputStream(uri)!!.use {
                    it.readBytes().toString(Charsets.UTF_8)
                }
                val rows: List<MyListExport> = Gson().fromJson(text, object : TypeToken<List<MyListExport>>() {}.type)
                val dao = Injekt.get<UserDatabase>().userListDao()
                val existing = dao.getAll().associateBy { it.mangaId to it.type }
                val entities = rows.mapNotNull { row ->
                    val mangaId = row.nameId?.toIntOrNull() ?: return@mapNotNull null
                    val type = row.listType ?: return@mapNotNull null
                    val timeAdded = row.timeAdded ?: System.currentTimeMillis()
                    existing[mangaId to type]?.copy(timeAdded = timeAdded)
                        ?: UserListMangaEntity(mangaId, type, null, null, timeAdded)
                }
                dao.insertAll(entities)
            }
            true
        } catch (e: Exception) {
            Timber.w(e, "import failed")
            false
        }
    }
}
