/*
 * Exercises downloads end to end. Chapters are queued through DownloadManager, and the queue is
 * read back from the Room download table in position order. DownloadService is built by hand from
 * the start intent the manager records. The tests check both queue screens, the page files written
 * under each chapter directory, the stored detail and downloads-list entry, reading a chapter with
 * the site unreachable, and the statuses of failed and requeued chapters.
 */
package com.galdedor.mangaslayer

import android.app.Activity
import android.content.Intent
import android.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.download.*
import com.galdedor.mangaslayer.ui.download.*
import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import com.galdedor.mangaslayer.utils.DownloadChaptersChecker
import com.galdedor.mangaslayer.ui.main.MainActivity
import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import com.galdedor.mangaslayer.domain.model.remote.chapter.MangaChapter
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import repository.MangaRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import java.net.ServerSocket

/** The download queue, its two screens, the service and the stored downloads. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DownloadsTest {
    private val manager get() = Injekt.get<DownloadManager>()
    private val db get() = Injekt.get<UserDatabase>()
    private fun detail(slug: String) = runBlocking(Dispatchers.IO) { Injekt.get<MangaRepository>().getMangaDetail(slug) }
    /**
     * Sorted by position, the queue order the controller test rearranges.
     */
    private fun rows(mangaId: Int) = runBlocking { db.downloadDao().getForManga(mangaId) }.sortedBy { it.position }
    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.recycler_view).adapter as DownloadAdapter
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Drains started services up to the first DownloadService intent, dropping any others before
     * it; null when there is none.
     */
    private fun nextDownloadStart() = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component!!.className == DownloadService::class.java.name }
    /** As the chapters tab queues; enqueue then starts the service (only recorded here). */
    private fun enqueue(d: MangaDetail, chapters: List<MangaChapter>): Intent {
        manager.enqueue(d, chapters)
        var started: Intent? = null
        // Waits until enqueue has recorded a service start, so the returned intent can drive the
        // service.
        waitUntil { nextDownloadStart()?.also { started = it } != null }
        return started!!
    }
    private fun listed() = runBlocking { db.userListDao().getPage("downloads", 50, 0) }
    /**
     * Maps each chapter id to the file names in its directory, or null where list() returns null,
     * as for a directory that doesn't exist.
     */
    private fun pageFiles(d: MangaDetail) = d.chapters!!.associate { it.id to manager.chapterDir(d._id, it.id).list()?.toSet() }

    @Test
    fun v2QueuesAndServiceDownloadsPagesIntoListAndStoredDetail() {
        val d = detail("shadow-blade")
        val activity = Robolectric.buildActivity(DownloadActivityV2::class.java).setup().get()
        val intent = enqueue(d, d.chapters!!.take(2)) // chapters 3 and 2
        waitUntil { list(activity).itemCount == 2 && !shown(activity, R.id.empty_view) }
        screenshot(activity, "downloads_v2")
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Before the service runs, only start is offered in the toolbar.
        assertTrue(menu.findItem(R.id.start_queue).isVisible && !menu.findItem(R.id.pause_queue).isVisible)
        // Runs the service from the recorded intent; the menu flips to pause while it works, and
        // the service stops itself once the queue is empty.
        val service = Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        waitUntil { menu.findItem(R.id.pause_queue).isVisible && !menu.findItem(R.id.start_queue).isVisible }
        waitUntil { shadowOf(service.get()).isStoppedBySelf }
        service.destroy()
        // Pages 0..n-1 of each chapter (the site has 3 + number % 3), none of chapter 1.
        val expected = d.chapters!!.associate { c -> c.id to if (c.number < 2) null else (0 until 3 + c.number.toInt() % 3).map { "$it.jpg" }.toSet() }
        assertEquals(expected, pageFiles(d))
        // Finished chapters leave the queue; the manga joins the downloads list, and its stored
        // detail keeps only the two downloaded chapters.
        waitUntil { list(activity).itemCount == 0 && shown(activity, R.id.empty_view) && !menu.findItem(R.id.pause_queue).isVisible }
        assertEquals(d.title, listed().single { it.mangaId == d._id }.title)
        val stored = Gson().fromJson(runBlocking { db.downloadedMangaDao().get(d._id) }!!.detail, MangaDetail::class.java)
        assertEquals(d.chapters!!.take(2), stored.chapters)
        // With the site down, a downloaded chapter reads from storage.
        val down = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        val offline = stored.copy(chapters = stored.chapters!!.map { it.copy(url = it.url!!.replace(server.siteUrl, down)) })
        val reader = Robolectric.buildActivity(ReaderActivityV2::class.java, readerIntent(offline, 2.0)).setup().get()
        // Chapter 2 has five pages, and an image must render from storage.
        waitUntil { reader.findViewById<TextView>(R.id.page_number).text.endsWith("/5") && reader.findViewById<View>(R.id.viewer_container).find<ImageView>().any { it.drawable != null } }
        // Deleting it from the "downloads" list removes the row, the stored detail and the pages.
        Robolectric.buildActivity(MainActivity::class.java).setup().get().run {
            findNavController(this, R.id.nav_host_fragment_content_main).navigate(R.id.nav_drawer_downloaded)
            // Looked up again on each call: the shown recycler_view of the downloads list.
            val rows = { window.decorView.find<RecyclerView>().singleOrNull { it.id == R.id.recycler_view && it.isShown } }
            waitUntil { rows()?.adapter?.itemCount == 1 }
            rows()!!.getChildAt(0).performLongClick()
            waitUntil { true }
            // The long press offers a delete action, found by its text among the shown views; the
            // confirmation dialog is then accepted.
            window.decorView.find<TextView>().first { "${it.text}" == getString(R.string.delete) && it.isShown }.performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        waitUntil { runBlocking { db.downloadedMangaDao().get(d._id) } == null && pageFiles(d).values.all { it == null } }
        assertTrue(listed().none { it.mangaId == d._id } && rows(d._id).isEmpty())
    }

    @Test
    fun controllerMovesCancelsAndClearsTheQueue() {
        val d = detail("iron-heart")
        // The first three chapters, named by their numbers.
        val (c5, c4, c3) = d.chapters!!
        enqueue(d, listOf(c5, c4, c3))
        val activity = Robolectric.buildActivity(DownloadController::class.java).setup().get()
        val adapter = list(activity)
        waitUntil { adapter.itemCount == 3 }
        screenshot(activity, "downloads_controller")
        // Position 2, which is c3, moves to the top, giving c3, c5, c4.
        adapter.notifyItemMenuClick(2, RoboMenuItem(R.id.move_to_top))
        waitUntil { rows(d._id).map { it.chapterId } == listOf(c3.id, c5.id, c4.id) }
        // Position 1 is now c5; cancelling it removes its row.
        adapter.notifyItemMenuClick(1, RoboMenuItem(R.id.cancel_download))
        waitUntil { rows(d._id).map { it.chapterId } == listOf(c3.id, c4.id) && adapter.itemCount == 2 }
        shadowOf(activity).clickMenuItem(R.id.clear_queue)
        // Clearing the queue also stops the service.
        assertEquals(DownloadService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        waitUntil { rows(d._id).isEmpty() && adapter.itemCount == 0 && shown(activity, R.id.empty_view) }
    }

    @Test
    fun failedChapterIsMarkedAndRequeuedWhileDownloadedOnesStay() {
        val d = detail("clockwork-city")
        val good = d.chapters!!.first()
        // A copy with a shifted id pointing at chapter-99, which is expected to fail.
        val bad = good.copy(id = good.id + 1000, url = d.url + "chapter-99/")
        enqueue(d, listOf(bad, good))
        enqueue(d, listOf(good)) // already queued: no second row
        // Runs the queue in this thread and waits; afterwards the failed chapter holds status 4
        // and the good one status 3.
        runBlocking { manager.startDownloads().join() }
        assertEquals(listOf(bad.id to 4, good.id to 3), rows(d._id).map { it.chapterId to it.status })
        // A downloaded chapter stays downloaded; the same-named chapter of another manga is queued.
        enqueue(d, listOf(good))
        enqueue(d.copy(_id = d._id + 1), listOf(good))
        assertEquals(listOf(1), rows(d._id + 1).map { it.status })
        // Reloading puts the failed chapter back at status 1, while the downloaded one stays at 3.
        manager.reload()
        waitUntil { rows(d._id).map { it.status } == listOf(1, 3) }
        // After sign-in the checker starts the service for the chapter that waits.
        runBlocking { DownloadChaptersChecker(app).check().join() }
        assertTrue(nextDownloadStart() != null)
    }
}
