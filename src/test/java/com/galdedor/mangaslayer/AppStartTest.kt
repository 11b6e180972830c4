package com.galdedor.mangaslayer

import androidx.recyclerview.widget.RecyclerView
import com.galdedor.mangaslayer.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** The app starts as its host starts it and opens on the latest updates. Also the README's start command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun startsIntoMainActivityWithConfigAndLatestManga() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(app.initialized)
        // The remote config is fetched, decrypted and stored; the first-open ids are settled.
        waitUntil { prefs.getString("support_email", null) == "support@service.example" }
        waitUntil { !prefs.getBoolean("is_first_open", true) }
        assertEquals(app.mangaRepository, Injekt.get<repository.MangaRepository>())
        // The latest updates from the site fill the list.
        waitUntil { activity.window.decorView.find<RecyclerView>().any { (it.adapter?.itemCount ?: 0) > 1 } }
        val shot = screenshot(activity, "main")
        println("Started ${activity.javaClass.name}; screenshot ${shot.absolutePath}")
    }
}
