package com.galdedor.mangaslayer.ui.main

import android.app.Activity
import android.content.Intent
import api.MangaApi
import com.galdedor.mangaslayer.UpdateActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** Opens UpdateActivity when the server's latest versionCode is newer than the installed [version]. */
suspend fun checkVersion(activity: Activity, version: Long) {
    val latest = try {
        Injekt.get<MangaApi>().version()
    } catch (e: Exception) {
        Timber.w(e, "version check failed")
        return
    }
    if (latest.versionCode > version) withContext(Dispatchers.Main) {
        activity.startActivity(Intent(activity, UpdateActivity::class.java))
    }
}
