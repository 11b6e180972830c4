/*
 * Robolectric tests that start the real MainActivity, SearchActivity and DetailActivity against
 * the StubServer that TestApp starts, and check what they show against that server's own site
 * model. Each step drives a view and then polls with waitUntil, which runs the main looper while
 * network and Room work finish. The tests share the server's state and static fields such as
 * CFCaptchaActivity.pendingCaptchaResult, so a test that changes them restores them in a finally
 * block. The first test also rewrites the site URL system property for a while and puts the real
 * one back.
 */
package com.galdedor.mangaslayer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import adapter.MangaAdapter
import api.MangaApi
import com.galdedor.mangaslayer.data.model.comment.CommentBody
import com.galdedor.mangaslayer.ui.browser.CFCaptchaActivity
import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.database.entity.ChapterTrackEntity
import com.galdedor.mangaslayer.domain.model.remote.chapter.MangaChapter
import com.galdedor.mangaslayer.ui.detail.DetailActivity
import com.galdedor.mangaslayer.ui.main.MainActivity
import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import com.galdedor.mangaslayer.ui.search.SearchActivity
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import java.net.ServerSocket

/** Manga lists, search and manga detail, against the stand-in site. */
@RunWith(RobolectricTestRunner::class)
class MangaTest {
    /**
     * Read through server.state on every access, so each call sees the site model as it is at that
     * moment.
     */
    private val site get() = server.state.site
    private val dao get() = Injekt.get<UserDatabase>().userListDao()
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * Only the ConcatAdapter's first adapter is read, cast to MangaAdapter; any later adapter in
     * the concat is ignored. This throws if the RecyclerView has no adapter yet, so callers check
     * for null first.
     */
    private fun titles(rv: RecyclerView) = ((rv.adapter as ConcatAdapter).adapters[0] as MangaAdapter).snapshot().items.map { it.title }

    /** Taps the list's item at [position]; returns the intent that started [target]. */
    private fun Activity.tap(rv: RecyclerView, position: Int, target: Class<*>): Intent {
        // Measuring and laying out at the current size creates view holders, so
        // findViewHolderForAdapterPosition can find the one at position instead of returning null.
        rv.measure(makeMeasureSpec(rv.width, EXACTLY), makeMeasureSpec(rv.height, EXACTLY))
        rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        var started: Intent? = null
        // nextStartedActivity removes each intent it returns, so intents for other classes started
        // before the target are dropped.
        waitUntil { shadowOf(this).nextStartedActivity?.also { started = it }?.component?.className == target.name }
        // Never null here, because waitUntil fails the test before returning if no matching intent
        // appeared.
        return started!!
    }

    @Test
    fun listsRetryFollowGridLoadEachListAndOpenDetail() {
        val siteUrl = System.getProperty("mangaslayer.site.url")
        // The site is down: full-screen error and retry; once it is back, retry fills the list.
        System.setProperty("mangaslayer.site.url", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        // The port comes from a socket that was opened and closed at once, so nothing listens on
        // it and the first load fails. The property is set back only after the error is showing.
        Robolectric.buildActivity(MainActivity::class.java).setup().get().run {
            val retry = v<View>(R.id.retry_button)
            waitUntil { retry.isVisible }
            assertTrue(v<View>(R.id.error_text).isVisible)
            System.setProperty("mangaslayer.site.url", siteUrl)
            retry.performClick()
            val rv = v<RecyclerView>(R.id.recycler_view)
            waitUntil { titles(rv) == site.list("latest").map { it.title } }

            shadowOf(this).clickMenuItem(R.id.action_grid_list)
            // After the menu toggle, the layout manager has a single span.
            assertEquals(1, (rv.layoutManager as GridLayoutManager).spanCount)
            val detail = tap(rv, 0, DetailActivity::class.java)
            val first = site.list("latest")[0]
            // The expected mangaId is the hashCode of the manga's page URL on the site, and the
            // listType of the list that was tapped is passed through.
            assertEquals(listOf("$siteUrl/manga/${first.slug}/".hashCode(), first.slug, "latest"),
                listOf(detail.getIntExtra("mangaId", 0), detail.getStringExtra("slug"), detail.getStringExtra("listType")))

            val nav = Navigation.findNavController(this, R.id.nav_host_fragment_content_main)
            val left = mutableListOf<Fragment>()
            // Before each navigation, the fragment on screen is recorded so its coroutine scope
            // can be checked after it has been left.
            for ((destination, kind) in listOf(R.id.nav_series_list to "manga-list", R.id.nav_top_series to "top")) {
                left += supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!.childFragmentManager.primaryNavigationFragment!!
                nav.navigate(destination)
                // The adapter null check avoids a failed cast in titles while the new
                // destination's list is not yet set up.
                waitUntil { v<RecyclerView>(R.id.recycler_view).let { it.adapter != null && titles(it) == site.list(kind).map { e -> e.title } } }
            }
            // The lists left keep no collector of their destroyed views.
            assertEquals(listOf(0, 0), left.map { it.lifecycleScope.coroutineContext.job.children.count() })
        }
    }

    @Test
    fun listLeftWhileItLoadsLetsTheNextOneLoad() {
        val crashes = mutableListOf<Throwable>()
        // Exceptions on the test thread, where the main looper runs, are collected instead of
        // ending the test, so they can be checked after cleanup.
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crashes += e }
        // With the challenge on, the latest-updates request waits on a captcha result that the
        // test controls.
        server.state.config.challenge = true // latest updates wait on the challenge
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup().get().run {
                // A non-null pending result means the latest list is blocked on the challenge.
                waitUntil { CFCaptchaActivity.pendingCaptchaResult != null }
                Navigation.findNavController(this, R.id.nav_host_fragment_content_main).navigate(R.id.nav_top_series)
                // A single idle pass lets the navigation run before the challenge is released.
                waitUntil { true }
                server.state.config.challenge = false
                // The captcha completes only after its list has been left; the test passes only if
                // that late result crashes nothing and the next list still loads.
                CFCaptchaActivity.pendingCaptchaResult!!.complete(true)
                waitUntil { v<RecyclerView>(R.id.recycler_view).let { it.adapter != null && titles(it) == site.list("top").map { e -> e.title } } }
            }
        } finally {
            server.state.config.challenge = false
            // This static is shared with the other tests, so it is cleared even when the test
            // fails.
            CFCaptchaActivity.pendingCaptchaResult = null
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        // Checked after the finally block, so the cleanup runs even when crashes were recorded.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun searchSendsOnlyAQueryOrGenreAndShowsTheStandInMatches() = Robolectric.buildActivity(SearchActivity::class.java).setup().get().run {
        val button = v<View>(R.id.search_button)
        button.performClick()
        // Searching with neither a query nor a genre only shows a toast.
        assertEquals(getString(R.string.manga_search_empty), ShadowToast.getTextOfLatestToast())
        // One idle pass lets any posted work run before checking that no search message appeared.
        waitUntil { true }
        assertFalse(v<View>(R.id.search_message).isVisible)

        v<EditText>(R.id.search_query).setText("st")
        // The genre chip is found by its label among all views in the window.
        window.decorView.find<Chip>().first { it.text == "رياضة" }.performClick()
        button.performClick()
        val expected = site.search("st", listOf("رياضة")).map { it.title }
        // This guards that the genre really narrows the matches, so a search that ignored the chip
        // would fail the final wait.
        assertTrue(expected.isNotEmpty() && expected.size < site.search("st", emptyList()).size)
        waitUntil { titles(v(R.id.search_results)) == expected }
    }

    @Test
    fun detailTabsMarksChaptersOpensReaderAtTheTrackedPageAndAddsToList() {
        // Signs in first, so the comment and the list entry below belong to an account.
        val userId = signIn()
        val e = site.find("sky-dragon-path")!!
        val id = "${server.siteUrl}/manga/${e.slug}/".hashCode()
        // One comment is posted through the API, so the statistics should show a count of 1.
        runBlocking { Injekt.get<MangaApi>().postComment(CommentBody(id, e.title, "تعليق", null)) }
        // Builds DetailActivity with the same extras a list tap sends; the listType decides which
        // tabs appear.
        fun open(listType: String) = Robolectric.buildActivity(DetailActivity::class.java, Intent(app, DetailActivity::class.java)
            .putExtra("mangaId", id).putExtra("slug", e.slug).putExtra("mangaTitle", e.title).putExtra("listType", listType)).setup().get()
        open("manga_list").run {
            assertEquals(3, v<TabLayout>(R.id.tabs).tabCount)
            waitUntil { v<TextView>(R.id.detail_title).text == e.title }
            waitUntil { v<TextView>(R.id.stats_content).text.contains(getString(R.string.manga_stats_comments, 1)) }

            val rv = v<RecyclerView>(R.id.chapters_list)
            // A lambda, so each wait reads the adapter's current list again.
            @Suppress("UNCHECKED_CAST") val chapters = { (rv.adapter as ListAdapter<MangaChapter, *>).currentList }
            waitUntil { chapters().size == e.chapters }
            v<View>(R.id.chapters_mark_all).performClick()
            waitUntil { chapters().all { it.isRead } }
            v<View>(R.id.chapters_unmark_all).performClick()
            waitUntil { chapters().none { it.isRead } }

            // The reader stores the page read 1-based; it resumes at that page's 0-based index.
            val second = chapters()[1]
            // Page 3 is stored 1-based for the second chapter, so the reader is expected to get
            // index 2.
            runBlocking { dao.saveChapterTrack(ChapterTrackEntity(second.id, id.toString(), 3)) }
            // The second tab is shown without animation before its list is tapped.
            v<ViewPager>(R.id.pager).setCurrentItem(1, false)
            val reader = tap(rv, 1, ReaderActivityV2::class.java)
            assertEquals(listOf(id, second.id), listOf(reader.getIntExtra("mangaId", 0), reader.getLongExtra("chapterId", 0)))
            // Gson parses untyped JSON numbers as Double, which is why the expected values are 2.0
            // and 0.0.
            val release = Gson().fromJson(reader.getStringExtra("release"), List::class.java).map { (it as Map<*, *>)["currentPage"] }
            // Only the tracked chapter carries a page (3 stored becomes 2.0); every other chapter
            // starts at 0.0.
            assertEquals(chapters().map { if (it == second) 2.0 else 0.0 }, release)

            v<View>(R.id.detail_add_to_list).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
            waitUntil { ShadowToast.getTextOfLatestToast() == getString(R.string.manga_added_to_list) }
            // The entry must be in both places: the server's account data, read under the same
            // lock signIn uses, and the local Room list.
            assertTrue(synchronized(server.state) { server.state.accounts.entries(userId).any { it.mangaId == id && it.type == "watching" } })
            assertTrue(runBlocking { dao.getAll() }.any { it.mangaId == id && it.type == "watching" })
        }
        // Downloads: no statistics tab, and a manga never downloaded has no stored detail.
        open("downloads").run {
            assertEquals(2, v<TabLayout>(R.id.tabs).tabCount)
            waitUntil { v<TextView>(R.id.detail_error_text).text == getString(R.string.manga_not_downloaded) }
            // A manga that was never downloaded shows its error with no retry button.
            assertFalse(v<View>(R.id.detail_retry).isVisible)
        }
    }

    @Test
    fun mangaKnownByItsIdAloneOpensItsDetail() {
        // Not on the first page of latest updates, the only list read at start.
        val e = site.list("manga-list").last { it !in site.list("latest").take(site.pageSize) }
        // Only the id and listType are passed, with no slug or title, so the detail must be found
        // from the id alone.
        val intent = Intent(app, DetailActivity::class.java).putExtra("mangaId", "${server.siteUrl}/manga/${e.slug}/".hashCode()).putExtra("listType", "watching")
        Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get().run {
            waitUntil { v<TextView>(R.id.detail_title).text == e.title }
        }
    }
}
