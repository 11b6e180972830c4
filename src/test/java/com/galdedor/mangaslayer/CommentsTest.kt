/*
 * Drives the comment screen, its replies view and the notification screen through their real views
 * against the test server, switching the signed-in user between steps to check who may edit,
 * report or delete. Each instance posts under a manga id taken from the clock, so comments from
 * other runs rarely share its list. Helpers find the list in whatever fragment the navigation host
 * shows and read the texts of the first adapter in its ConcatAdapter. Rows are read only after a
 * forced layout pass, and server-side comment state is read or changed directly through onServer.
 */
package com.galdedor.mangaslayer

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.MangaApi
import com.galdedor.mangaslayer.data.model.comment.CommentBody
import com.galdedor.mangaslayer.data.model.comment.VoteBody
import com.galdedor.mangaslayer.ui.comment.CommentActivity
import com.galdedor.mangaslayer.ui.notification.NotificationActivity
import commentlist.CommentAdapter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import java.time.Duration

private typealias UI = AppCompatActivity

/** Comments, replies and notifications, against the stand-in API. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommentsTest {
    /**
     * Takes the nanosecond clock modulo one million and adds 10_000, so ids fall in
     * 10_000..1_009_999; for example, a reading ending in 123_456 gives 133_456.
     */
    private val manga = (System.nanoTime() % 1_000_000).toInt() + 10_000
    /**
     * A getter, so every use fetches whatever MangaApi is registered in Injekt at that moment.
     */
    private val api get() = Injekt.get<MangaApi>()
    /**
     * Holds the lock on server.state while block runs, so reads and edits of the comment state are
     * serialized with other code locking that object.
     */
    private fun <T> onServer(block: stub.CommentState.() -> T) = synchronized(server.state) { server.state.comments.block() }
    /**
     * Posts directly through the API as whoever the stored token names, skipping the screen, and
     * returns the new id; the !! throws when the response carries none. A non-null parent makes
     * the post a reply.
     */
    private fun post(text: String, parent: String? = null) = runBlocking { api.postComment(CommentBody(manga, "سيف", text, parent)) }._id!!
    /**
     * Replaces the stored token with one issued for id, without the sign-in flow; commit writes
     * synchronously, so the next request already carries it.
     */
    private fun actAs(id: String) = prefs.edit().putString("jwt_token", "Bearer ${stub.Jwt.issue(id)}").commit()

    /** Opened with the manga detail screen's extras, or a notification's. */
    private fun open(intent: Intent = Intent(app, CommentActivity::class.java).putExtra("mangaId", manga).putExtra("mangaTitle", "سيف").putExtra("manga_title", "سيف")) =
        buildActivity(CommentActivity::class.java, intent).setup().get()

    private fun UI.host() = supportFragmentManager.findFragmentById(R.id.comment_nav_host) as NavHostFragment
    /**
     * True while the navigation controller sits on the replies destination; comments and replies
     * share list(), so this tells them apart.
     */
    private fun UI.onReplies() = host().navController.currentDestination?.id == R.id.repliesFragment
    /**
     * The one RecyclerView of the fragment shown now; single() throws if that fragment holds none
     * or several.
     */
    private fun UI.list() = host().childFragmentManager.primaryNavigationFragment!!.requireView().find<RecyclerView>().single()
    /**
     * Any failure while the list or its adapter isn't ready yields null instead of throwing, so a
     * polling caller just sees no match yet.
     */
    private fun UI.texts() = runCatching { ((list().adapter as ConcatAdapter).adapters[0] as CommentAdapter).snapshot().map { it!!.text } }.getOrNull()
    private fun UI.view(row: Int, id: Int): View = list().row(row).findViewById(id)
    private fun UI.count(row: Int, id: Int) = (view(row, id) as TextView).text.toString()

    /** Lays the window out (frames do not run by themselves here) and returns the row at [i]. */
    private fun RecyclerView.row(i: Int): View = rootView.run {
        // Measures and lays out the whole window at its current size, so holders exist for freshly
        // bound items; without this, findViewHolderForAdapterPosition finds nothing and the !!
        // throws.
        measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(height, EXACTLY))
        layout(0, 0, width, height)
        findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The input and button ids differ between the comment list and the replies view, so callers
     * pass both.
     */
    private fun UI.send(text: String, input: Int, button: Int) {
        findViewById<EditText>(input).setText(text)
        findViewById<View>(button).performClick()
    }

    /**
     * Acts on the most recent dialog: if text is given it first fills the dialog's only EditText,
     * then presses the positive button.
     */
    private fun confirm(text: String? = null) = ShadowAlertDialog.getLatestAlertDialog().run {
        text?.let { window!!.decorView.find<EditText>().single().setText(it) }
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * Opens row i's overflow popup and fires the edit_comment item, returning its title; the same
     * item reads as edit for the author and as report for anyone else.
     */
    private fun UI.more(i: Int): String {
        view(i, R.id.comment_more).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = popup.menu.findItem(R.id.edit_comment)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        return item.title.toString()
    }

    /**
     * Invokes the swipe layout's private mListener by reflection, which is where a pull gesture
     * ends; this depends on that field name inside the library.
     */
    private fun UI.pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(window.decorView.find<SwipeRefreshLayout>().single()) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun postVoteSortEditReportAndDelete() {
        val a = signIn("أحمد")
        val ui = open()
        // A fresh manga id has no comments, so the empty layout shows first.
        waitUntil { ui.findViewById<View>(R.id.layout_empty).isVisible }
        ui.send("one", R.id.comment_input, R.id.btn_send)
        waitUntil { ui.texts() == listOf("one") && ui.list().isShown }
        ui.send("two", R.id.comment_input, R.id.btn_send)
        // Newest first by default: the second post lands on top.
        waitUntil { ui.texts() == listOf("two", "one") }
        // Row 1 is now the first post.
        ui.view(1, R.id.comment_like).performClick()
        waitUntil { ui.count(1, R.id.comment_like) == "1" }

        // Choosing Oldest in the sort dialog reverses the order.
        shadowOf(ui).clickMenuItem(R.id.action_sort)
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.radioOldest).performClick()
        confirm()
        waitUntil { ui.texts() == listOf("one", "two") }
        assertEquals(ui.getString(R.string.edit_comment), ui.more(0))
        confirm("edited")
        waitUntil { ui.texts() == listOf("edited", "two") }
        screenshot(ui, "comments")

        // As a second user, after a refresh the delete button is hidden on the other user's
        // comment and the overflow item reads as report.
        signIn("بشير")
        ui.pull()
        waitUntil { !ui.view(0, R.id.comment_delete).isVisible }
        assertEquals(ui.getString(R.string.report_comment), ui.more(0))
        confirm("مسيء")
        // The server must hold a report with that reason whose userId is the first user's id.
        waitUntil { onServer { reports.any { it.reason == "مسيء" && it.userId == a } } }

        // Back as the author through the token alone; after a refresh, delete shows again.
        actAs(a)
        ui.pull()
        waitUntil { ui.view(0, R.id.comment_delete).isVisible }
        ui.view(0, R.id.comment_delete).performClick()
        confirm()
        waitUntil { ui.texts() == listOf("two") }
    }

    @Test
    fun repliesOpenUnderTheirCommentAndAreVotedReportedAndDeleted() {
        signIn("أحمد")
        // Posted by another user, so the viewer later gets report on it.
        val c = post("تعليق")
        signIn("بشير")
        val ui = open()
        waitUntil { ui.texts() == listOf("تعليق") }
        ui.view(0, R.id.comment_replies).performClick()
        // The replies view lists the parent comment first.
        waitUntil { ui.onReplies() && ui.texts() == listOf("تعليق") }
        ui.send("رد", R.id.reply_input, R.id.send_button)
        waitUntil { ui.texts() == listOf("تعليق", "رد") }
        // Row 1 is a reply, which has no replies button of its own.
        assertFalse(ui.view(1, R.id.comment_replies).isVisible)
        screenshot(ui, "replies")

        ui.view(1, R.id.comment_dislike).performClick()
        waitUntil { ui.count(1, R.id.comment_dislike) == "1" }
        assertEquals("report", ui.more(0))
        confirm("خارج الموضوع")
        waitUntil { onServer { reports.any { it.commentId == c } } }
        ui.view(1, R.id.comment_delete).performClick()
        confirm()
        waitUntil { ui.texts() == listOf("تعليق") }
        // Up: replies, then the comments, then the screen closes.
        val up = { ui.findViewById<Toolbar>(R.id.toolbar).find<ImageButton>().single().performClick() }
        // The first up press returns to the comment list without closing; the second finishes the
        // activity.
        up()
        assertFalse(ui.onReplies() || ui.isFinishing)
        up()
        assertTrue(ui.isFinishing)
    }

    @Test
    fun notificationsShowUnreadOpenTheirCommentMarkReadRefreshAndDeleteAll() {
        val a = signIn("أحمد")
        val c = post("تعليقي")
        val b = signIn("بشير")
        // Only the other user's reply notifies the author; the author's own reply adds no row,
        // hence exactly one below.
        post("ردي", c)
        actAs(a)
        val mine = post("ردي أنا", c)
        // The controller is kept so the screen can be paused and resumed later.
        val screen = buildActivity(NotificationActivity::class.java).setup()
        val ui = screen.get()
        val rv = ui.findViewById<RecyclerView>(R.id.notification_rec)
        fun unread() = rv.row(0).findViewById<View>(R.id.notification_unread).isVisible
        waitUntil { rv.adapter!!.itemCount == 1 && unread() }
        screenshot(ui, "notifications")

        // A reply: the notified comment with that reply, no input, a row to the manga.
        rv.row(0).performClick()
        // Opens the comment screen with exactly the intent the notification tap started.
        val opened = open(shadowOf(ui).nextStartedActivity)
        waitUntil { opened.texts() == listOf("تعليقي", "ردي") }
        assertFalse(opened.findViewById<View>(R.id.layout_input).isVisible)
        assertEquals("سيف", opened.findViewById<TextView>(R.id.comment_eps_title).text)

        shadowOf(ui).clickMenuItem(R.id.action_mark_all)
        waitUntil { !unread() }

        // A vote on the user's reply shows after a pull to refresh and opens the comment's replies.
        actAs(b)
        // As the other user, votes on the author's own reply directly through the API, giving the
        // author a second notification.
        runBlocking { api.vote(mine, VoteBody(0, manga, a, "سيف", true)) }
        actAs(a)
        // Marked read once: leaving and coming back leaves the new one unread.
        screen.pause().stop().start().resume()
        ui.pull()
        // Advances the main looper by 1.5 s so delayed work after the refresh runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitUntil { rv.adapter!!.itemCount == 2 && unread() }
        rv.row(0).performClick()
        val replies = open(shadowOf(ui).nextStartedActivity)
        // The vote opens on the replies view: the parent first, then the replies newest first.
        waitUntil { replies.onReplies() && replies.texts() == listOf("تعليقي", "ردي أنا", "ردي") }

        shadowOf(ui).clickMenuItem(R.id.action_delete_all)
        waitUntil { ui.findViewById<View>(R.id.empty_list_layout).isVisible }
    }

    @Test
    fun signedOutAndFailedRequestsAreReported() {
        val ui = open()
        // Sent before any sign-in, so the screen answers with the unauthorized toast.
        ui.send("بلا حساب", R.id.comment_input, R.id.btn_send)
        assertEquals(ui.getString(R.string.unauthorized_message), ShadowToast.getTextOfLatestToast())
        val notifications = buildActivity(NotificationActivity::class.java).setup().get()
        waitUntil { notifications.findViewById<View>(R.id.error_view).isVisible }

        // Deleted elsewhere meanwhile: the server's 404 is shown and the row comes back.
        signIn()
        val c = post("سيحذف")
        val again = open()
        waitUntil { again.texts() == listOf("سيحذف") }
        // Removes the comment on the server only, so the screen still lists it.
        onServer { comments.removeAll { it._id == c } }
        again.view(0, R.id.comment_delete).performClick()
        confirm()
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("404") == true }
        // Each row is a ViewFlipper; after the failed delete it shows child 0 again.
        assertEquals(0, (again.list().row(0) as ViewFlipper).displayedChild)
    }
}
