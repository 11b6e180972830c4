/*
 * Two activity-result contracts move the user's list rows to and from a JSON document through the
 * content resolver. Both hand their work to withPickedFile, which turns a cancelled pick into
 * false and any exception into a logged false. Export maps each dao row to MyListExport and writes
 * the list with Gson. Import reads the list back and merges it by manga id and list type.
 */
package com.galdedor.mangaslayer.ui.settings

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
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

/** Runs [work] on the file the user picked; true once it succeeds. */
private fun withPickedFile(resultCode: Int, intent: Intent?, work: suspend (Uri) -> Unit): Boolean {
    val uri = intent?.data
    if (resultCode != Activity.RESULT_OK || uri == null) return false
    return try {
        // Blocks the calling thread until work finishes on the IO dispatcher, so the returned
        // Boolean reflects the real outcome.
        runBlocking(Dispatchers.IO) { work(uri) }
        true
    } catch (e: Exception) {
        Timber.w(e, "list import/export failed")
        false
    }
}

/**
 * These are getters, so each access looks up Injekt again rather than holding an instance.
 */
private val resolver get() = Injekt.get<Application>().contentResolver
private val dao get() = Injekt.get<UserDatabase>().userListDao()

/** Writes every list row as a MyListExport into a JSON file the user creates (input: its name, "" for the default). */
class ExportDataContract : ActivityResultContract<String, Boolean>() {
    override fun createIntent(context: Context, input: String): Intent =
        Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/json")
            .putExtra(Intent.EXTRA_TITLE, input.ifEmpty { "mangaslayer_lists.json" })

    override fun parseResult(resultCode: Int, intent: Intent?) = withPickedFile(resultCode, intent) { uri ->
        val rows = dao.getAll().map { MyListExport(it.mangaId.toString(), it.type, it.timeAdded) }
        // Mode "wt" truncates, so overwriting a longer earlier export leaves no old bytes after
        // the new JSON.
        resolver.openOutputStream(uri, "wt")!!.use { it.write(Gson().toJson(rows).toByteArray()) }
    }
}

/** Adds the rows of a file ExportDataContract wrote to the lists; a row already there keeps its title and poster. */
class ImportDataContract : ActivityResultContract<String, Boolean>() {
    override fun createIntent(context: Context, input: String): Intent =
        Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")

    override fun parseResult(resultCode: Int, intent: Intent?) = withPickedFile(resultCode, intent) { uri ->
        val text = resolver.openInputStream(uri)!!.use { it.readBytes().toString(Charsets.UTF_8) }
        val rows: List<MyListExport> = Gson().fromJson(text, object : TypeToken<List<MyListExport>>() {}.type)
        val existing = dao.getAll().associateBy { it.mangaId to it.type }
        dao.insertAll(rows.mapNotNull { row ->
            val mangaId = row.nameId?.toIntOrNull() ?: return@mapNotNull null
            val type = row.listType ?: return@mapNotNull null
            // An export row lacking a time gets the import time.
            val timeAdded = row.timeAdded ?: System.currentTimeMillis()
            // A new manga id and type pair starts with null in the two fields the export does not
            // carry.
            existing[mangaId to type]?.copy(timeAdded = timeAdded) ?: UserListMangaEntity(mangaId, type, null, null, timeAdded)
        })
    }
}
