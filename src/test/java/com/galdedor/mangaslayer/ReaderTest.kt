package com.galdedor.mangaslayer

import android.view.KeyEvent
import android.webkit.CookieManager
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import com.galdedor.mangaslayer.ui.reader.ReaderSeekBar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import repository.MangaRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import java.net.ServerSocket

/** The reader opened as ChaptersFragment opens it, on a manga of the stand-in site (chapter 1: 4 pages, 2: 5). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderTest {
    private val dao get() = Injekt.get<UserDatabase>().userListDao()
    private lateinit var manga: MangaDetail
    private val id get() = manga._id
    private var first = 0L

    /** The reader as ChaptersFragment opens it for chapter 1 of the [n]th manga with two chapters or more. */
    private fun open(n: Int = 0) = run {
        manga = detail(n)
        // Tracks are stored 1-based and the intent takes 0-based pages: for example, a stored page
        // 4 becomes index 3, so the reader reopens on 4/4.
        val tracks = runBlocking { dao.getChapterTracks(id.toString()) }.associate { it.chapterId to it.page - 1 }
        // The id of the chapter numbered 1.0; first throws if the manga has no such chapter.
        first = manga.chapters!!.first { it.number == 1.0 }.id
        Robolectric.buildActivity(ReaderActivityV2::class.java, readerIntent(manga, 1.0, tracks)).setup()
    }

    /** The [n]th manga of the stand-in site with two chapters or more. */
    private fun detail(n: Int = 0) = runBlocking { Injekt.get<MangaRepository>().getMangaDetail(server.state.site.manga.filter { it.chapters >= 2 }[n].slug) }
    /**
     * single throws unless the viewer contains exactly one RecyclerView.
     */
    private fun ReaderActivityV2.pages() = findViewById<View>(R.id.viewer_container).find<RecyclerView>().single()
    private fun ReaderActivityV2.click(id: Int) = findViewById<View>(id).performClick()
    private fun ReaderActivityV2.page() = text(R.id.page_number)
    private fun ReaderActivityV2.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The page text must end with the chapter's page count. The adapter may hold more items once
     * the next chapter is appended, so the check is "at least".
     */
    private fun ReaderActivityV2.showsChapter(n: Int, pages: Int) = findViewById<Toolbar>(R.id.toolbar).subtitle == "الفصل-الفصل $n" &&
        page().endsWith("/$pages") && pages().adapter!!.itemCount >= pages

    @Test
    fun readsChapterToItsEndSavesProgressAndOpensTheNext() {
        val controller = open()
        var reader = controller.get()
        waitUntil { reader.showsChapter(1, 4) && reader.pages().find<ImageView>().any { it.drawable != null } }
        val seekBar = reader.findViewById<ReaderSeekBar>(R.id.page_seekbar)
        // Three presses from page 1 reach page 4, the last page of chapter 1.
        repeat(3) { seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        waitUntil { reader.page() == "4/4" }
        // A chapter read to its end is marked with the key "<mangaId>-<chapterId>".
        waitUntil { runBlocking { dao.getMarks(id) } == listOf("$id-$first") }
        // The stored track is 1-based, so the last page of chapter 1 is saved as 4.
        waitUntil { runBlocking { dao.getChapterTracks(id.toString()) }.single().page == 4 }
        assertEquals(listOf(id), runBlocking { dao.getPage("recent", 10, 0) }.map { it.mangaId })
        assertEquals("$first-1.0", prefs.getString("pref_last_seen_chapter-${id}", null))
        // The menu is shown and laid out first, so the toolbar appears in the screenshot.
        reader.setMenuVisible(true, false)
        waitUntil { reader.findViewById<View>(R.id.toolbar).height > 0 }
        screenshot(reader, "reader")

        reader.click(R.id.right_chapter)
        // Chapter 2 was already appended (read ahead): the button still opens it at its first page.
        waitUntil { reader.showsChapter(2, 5) && reader.page() == "1/5" }
        // The first reader is destroyed, so the next open builds a new one from the tracks saved
        // in Room.
        controller.pause().stop().destroy()
        // Opened again from the chapter list, chapter 1 resumes at its last page.
        reader = open().get()
        waitUntil { reader.page() == "4/4" }
    }

    @Test
    fun settingsDialogSwitchesToRightToLeftWhereTheLeftButtonIsNext() {
        val controller = open()
        waitUntil { controller.get().showsChapter(1, 4) }
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Spinner position 1 is expected to store reader mode 2.
        dialog.findViewById<Spinner>(R.id.reader_mode)!!.setSelection(1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { app.preferencesHelper.getReaderMode(id) == 2 }
        // The re-created reader shows the same chapter, mirrored.
        val reader = controller.get()
        waitUntil { reader.showsChapter(1, 4) }
        // In right-to-left mode the seek bar is mirrored, and the page labels swap sides.
        assertEquals(-1f, reader.findViewById<View>(R.id.page_seekbar).scaleX)
        assertEquals("1" to "4", reader.text(R.id.right_page_text) to reader.text(R.id.left_page_text))
        reader.click(R.id.right_chapter)
        // The right button now goes to the previous chapter, and there is none before chapter 1.
        assertEquals(reader.getString(R.string.reader_no_previous_chapter), ShadowToast.getTextOfLatestToast())
        reader.click(R.id.left_chapter)
        waitUntil { reader.showsChapter(2, 5) }
    }

    @Test
    fun pagesLoadWithTheSitesCookieWhileTheSiteChallenges() {
        // As the captcha browser leaves it once passed: the clearance cookie in the client's jar and in "cookies".
        val clearance = "cf_clearance=${server.state.config.clearance}"
        // The clearance cookie is put both in the WebView cookie jar and in the "cookies"
        // preference.
        CookieManager.getInstance().setCookie(server.siteUrl, "$clearance; path=/")
        prefs.edit().putString("cookies", clearance).commit()
        server.state.config.challenge = true
        try {
            val reader = open(1).get() // not a manga whose pages another test left in Glide's cache
            waitUntil { reader.showsChapter(1, 4) && reader.pages().find<ImageView>().any { it.drawable != null } }
        } finally {
            server.state.config.challenge = false
        }
    }

    @Test
    fun aChapterThatFailsToLoadClosesItsLoadingDialogAndSaysSo() {
        manga = detail()
        // The chapter's site takes the request and then drops it.
        val site = ServerSocket(0)
        // Every chapter URL points at the socket above, so any chapter the reader loads fails.
        val broken = manga.copy(chapters = manga.chapters!!.map { it.copy(url = it.url!!.replace(server.siteUrl, "http://127.0.0.1:${site.localPort}")) })
        Robolectric.buildActivity(ReaderActivityV2::class.java, readerIntent(broken, 1.0)).setup()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Closing the socket drops the waiting connection, which fails the chapter request.
        site.close()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.reader_load_error) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
