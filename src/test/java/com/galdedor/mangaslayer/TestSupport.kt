package com.galdedor.mangaslayer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import utils.toJson
import java.io.File

val app get() = RuntimeEnvironment.getApplication() as Application
val server get() = TestApp.server
val prefs get() = app.preferencesHelper.preferences

/** Runs the main looper until [condition] holds; background work (network, Room) runs meanwhile. */
fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("condition not met in $timeoutMs ms")
}

/** This view and every view below it. */
fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

/** Every view of this tree of type [T]. */
inline fun <reified T : View> View.find(): List<T> = tree().filterIsInstance<T>()

/** Draws what [activity] shows into target/screenshots/[name].png and returns the file. */
fun screenshot(activity: Activity, name: String): File {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return File("target/screenshots/$name.png").apply {
        parentFile!!.mkdirs()
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** Makes an account on the stand-in server and signs it in as LoginFragment leaves it: token and user info stored. */
fun signIn(name: String = "قارئ", email: String = "reader${System.nanoTime()}@mail.example"): String {
    val account = synchronized(server.state) { server.state.accounts.register(name, email, "secret1") }
    val token = stub.Jwt.issue(account.id)
    prefs.edit().putString("jwt_token", "Bearer $token")
        .putString("user_info", com.google.gson.Gson().toJson(com.galdedor.mangaslayer.data.model.user.User(email, null, account.id, name)))
        .commit()
    return account.id
}

/** The intent ChaptersFragment sends for [manga]'s chapter [number], each chapter resuming at its tracked page (0-based). */
fun readerIntent(manga: MangaDetail, number: Double, tracks: Map<Long, Int> = emptyMap()): Intent {
    val release = manga.chapters!!.map { mapOf("id" to it.id, "name" to it.name, "url" to it.url, "number" to it.number.toFloat(), "currentPage" to (tracks[it.id] ?: 0)) }
    return Intent(app, ReaderActivityV2::class.java).putExtra("mangaId", manga._id).putExtra("title", manga.title)
        .putExtra("chapterNumber", number.toFloat()).putExtra("chapterId", manga.chapters!!.first { it.number == number }.id)
        .putExtra("release", release.toJson()).putExtra("manga", manga.toJson())
}
