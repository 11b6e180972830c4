/*
 * Robolectric tests that drive AuthActivity and MainActivity against the server.state account
 * data. They cover password and Google sign-in, password reset, registration checks, the profile
 * screen, the my-list tabs and the drawer lists. The helpers build activities, type and click,
 * answer activities started for a result, read the stored token and user from prefs, and add
 * accounts and list entries. Each access to server.state made by these helpers takes the state's
 * lock.
 */
package com.galdedor.mangaslayer

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.*
import android.view.View
import android.widget.*
import androidx.navigation.Navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.galdedor.mangaslayer.data.database.entity.UserListMangaEntity
import com.galdedor.mangaslayer.data.download.*
import com.galdedor.mangaslayer.data.model.user.User
import com.galdedor.mangaslayer.ui.login.AuthActivity
import com.galdedor.mangaslayer.ui.main.MainActivity
import com.github.mikephil.charting.charts.PieChart
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import stub.*
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** Sign-in and register, the profile, my lists. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    private val accounts get() = server.state.accounts
    private fun auth() = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
    private fun Activity.destination() = findNavController(this, R.id.fragment_container_view).currentDestination!!.id
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); waitUntil { true } }
    /**
     * Answers the activity most recently started for a result, as the picker or the Google sign-in
     * screen would.
     */
    private fun Activity.result(code: Int, data: Intent?) = shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, code, data)
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    private fun user() = Gson().fromJson(prefs.getString("user_info", null), User::class.java)
    /**
     * The stored token has the form "Bearer <jwt>", and the prefix is stripped before the subject
     * is read.
     */
    private fun signedInAs() = Jwt.subject(prefs.getString("jwt_token", null)!!.removePrefix("Bearer "))
    /**
     * nanoTime makes each email unique, so tests sharing one server state never register the same
     * address.
     */
    private fun newAccount() = synchronized(server.state) { accounts.register("a", "r${System.nanoTime()}@mail.example", "secret1") }
    private fun entry(id: String, mangaId: Int, type: String) = synchronized(server.state) { accounts.entries(id) += ListEntry(mangaId, type, "m$mangaId", null, System.nanoTime()) }
    /**
     * Gives the active network the internet capability, so Context.isOnline returns true.
     */
    private fun online() = app.getSystemService(ConnectivityManager::class.java).let { cm -> shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }) }
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun startsOnProfileOnlyWhileTheStoredTokenIsUnexpired() {
        // With no token, and with a token issued with -10, the activity starts on sign-in.
        assertEquals(R.id.signInFragment, auth().destination())
        prefs.edit().putString("jwt_token", "Bearer " + Jwt.issue("u1", -10)).commit()
        assertEquals(R.id.signInFragment, auth().destination())
        signIn("سامي")
        assertEquals(R.id.profileFragment, auth().destination())
        // Online, but the server no longer knows the user: the stored user stays shown and stored.
        online()
        prefs.edit().putString("jwt_token", "Bearer " + Jwt.issue("gone")).commit()
        auth().run {
            waitUntil { findViewById<View>(R.id.profile_content).isShown }
            assertEquals("سامي", findViewById<TextView>(R.id.username).text.toString())
        }
        assertEquals("سامي", user().name)
    }

    @Test
    fun passwordSignInStoresTokenAndUserStartsQueuedDownloadsAndCloses() = auth().run {
        val account = newAccount()
        // A download row is queued before sign-in so the test can check that signing in starts
        // DownloadService.
        runBlocking { Injekt.get<DownloadManager>().downloadDao().insertAll(listOf(database.Download(7, 1, null, null, null))) }
        type(R.id.username, account.email)
        type(R.id.password, "wrong1")
        click(R.id.action_sign_in)
        waitUntil { toast()?.startsWith("فشل") == true }
        // A failed sign-in must leave no token stored.
        assertNull(prefs.getString("jwt_token", null))
        type(R.id.password, "secret1")
        click(R.id.action_sign_in)
        waitUntil { isFinishing }
        assertEquals(account.id, signedInAs())
        assertEquals(account.id, user()._id)
        waitUntil { shadowOf(app).nextStartedService?.component?.className == DownloadService::class.java.name }
    }

    @Test
    fun googleSignInFailsWithoutAnAccountThenSignsInWithTheReturnedOne() = auth().run {
        val account = newAccount()
        // The server maps this Google token to the account, so the sign-in that is returned
        // resolves to it.
        synchronized(server.state) { accounts.googleTokens["g-${account.id}"] = account.id }
        click(R.id.google_sign_in)
        // A cancelled Google screen must end in a failure toast rather than a sign-in.
        result(Activity.RESULT_CANCELED, null)
        waitUntil { toast()?.startsWith("فشل") == true }
        click(R.id.google_sign_in)
        result(Activity.RESULT_OK, Intent().putExtra("googleSignInAccount",
            GoogleSignInAccount.zaa("g", "g-${account.id}", account.email, null, null, null, null, 0L, "g", emptySet())))
        waitUntil { isFinishing }
        assertEquals(account.id, signedInAs())
    }

    @Test
    fun forgotPasswordShowsTheServersAnswerAndReturnsOnSuccess() = auth().run {
        val account = newAccount()
        // Back from reset password (and register) returns to sign in.
        click(R.id.action_forgot_password)
        onBackPressedDispatcher.onBackPressed()
        assertEquals(R.id.signInFragment, destination())
        click(R.id.action_forgot_password)
        // An unknown email leaves the reset screen open and shows a toast.
        type(R.id.email, "nobody@mail.example")
        click(R.id.action_send)
        waitUntil { toast() != null }
        assertEquals(R.id.resetPasswordFragment, destination())
        type(R.id.email, account.email)
        click(R.id.action_send)
        waitUntil { destination() == R.id.signInFragment }
        // Success returns to sign-in with a toast that ends with the address.
        assertTrue(toast()!!.endsWith(account.email))
        onBackPressedDispatcher.onBackPressed()
        // Back from sign-in finishes the activity.
        assertTrue(isFinishing)
    }

    @Test
    fun registerChecksFieldsThenHandlesEachServerAnswer() = auth().run {
        val email = "new${System.nanoTime()}@mail.example"
        fun error(id: Int) = findViewById<EditText>(id).error
        fun submit(name: String, mail: String, password: String, confirm: String = password) {
            type(R.id.full_name, name); type(R.id.email, mail); type(R.id.password, password); type(R.id.password_confirm, confirm)
            click(R.id.action_sign_up)
        }
        click(R.id.action_register)
        // A five-character password sets a field error, and a mismatched confirmation sets one on
        // the confirm field.
        submit("b", email, "12345")
        assertNotNull(error(R.id.password))
        submit("b", email, "123456", "123457")
        assertNotNull(error(R.id.password_confirm))
        submit("b", email, "123456")
        // A valid form shows a dialog, and confirming it returns to sign-in.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        confirm()
        waitUntil { destination() == R.id.signInFragment }
        click(R.id.action_register)
        // Registering the same email again sets an error on the email field, and a blank name with
        // a fresh email ends in an error toast.
        submit("c", email, "123456")
        waitUntil { error(R.id.email) != null }
        submit(" ", "x$email", "123456")
        waitUntil { toast()?.startsWith("خطأ") == true }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profileShowsUserAndStatsSendsFirebaseIdsUploadsAvatarAndSignsOut() {
        val id = signIn()
        // Two watching entries and one favorite must appear as the counts 1 and 2 among the
        // chart's five values.
        entry(id, 1, "watching"); entry(id, 2, "watching"); entry(id, 3, "favorite")
        online()
        // The stored firebase and FCM ids must reach the server, and is_data_collected must then
        // be set.
        prefs.edit().putString("firebaseId", "fid").putString("FcmToken", "fcm").commit()
        auth().run {
            waitUntil { findViewById<View>(R.id.profile_content).isShown }
            assertEquals(accounts.find(id)!!.fullName, findViewById<TextView>(R.id.username).text.toString())
            assertEquals(listOf(1f, 2f, 0f, 0f, 0f), findViewById<PieChart>(R.id.user_stats_bar_chart).data.dataSet.entries.map { it.value })
            screenshot(this, "profile")
            waitUntil { accounts.find(id)!!.fcmToken == "fcm" && accounts.find(id)!!.firebaseId == "fid" }
            assertTrue(prefs.getBoolean("is_data_collected", false))
            click(R.id.action_edit_avatar)
            // Not a file Uri: Robolectric would need --add-opens java.base/java.io to close it.
            val image = R.drawable.profile_avatar_placeholder
            result(Activity.RESULT_OK, Intent().setData(Uri.parse("android.resource://$packageName/$image")))
            // The upload is checked by comparing the server's stored bytes with the resource's own
            // bytes.
            waitUntil { accounts.avatars[id]?.contentEquals(resources.openRawResource(image).readBytes()) == true }
            waitUntil { user().profileImage == accounts.find(id)!!.profileImage }
            click(R.id.action_sign_out)
            // The elvis operator lets one assertion require that both the token and the user are
            // cleared.
            assertNull(prefs.getString("jwt_token", null) ?: prefs.getString("user_info", null))
            assertTrue(isFinishing)
        }
    }

    private fun MainActivity.open(destination: Int): RecyclerView {
        findNavController(this, R.id.nav_host_fragment_content_main).navigate(destination)
        // Keeps only the shown recycler_view, so single() picks the list of the destination just
        // opened.
        val lists = { window.decorView.find<RecyclerView>().filter { it.id == R.id.recycler_view && it.isShown } }
        waitUntil { lists().isNotEmpty() }
        return lists().single()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun myListTabsDeleteTheSelectionAndDrawerListsFollowTheirDestination() {
        val id = signIn()
        // The server holds two watching entries, one watched, one favorite and one recent, and the
        // first tab is expected to show the two watching entries.
        entry(id, 11, "watching"); entry(id, 12, "watching"); entry(id, 13, "watched"); entry(id, 21, "favorite"); entry(id, 22, "recent")
        // The downloads entry is saved only in the local repository.
        runBlocking { (Injekt.get<repository.UserListRepository>() as local.UserListRepositoryImpl).save(UserListMangaEntity(23, "downloads", "m23", null, 1)) }
        Robolectric.buildActivity(MainActivity::class.java).setup().get().run {
            val list = open(R.id.nav_my_list)
            val tabs = window.decorView.find<TabLayout>().single()
            assertEquals(resources.getStringArray(R.array.user_list_tabs).toList(), (0 until tabs.tabCount).map { "${tabs.getTabAt(it)!!.text}" })
            waitUntil { list.adapter!!.itemCount == 2 }
            screenshot(this, "my_list")
            // A long press starts selection, then select all and delete are confirmed.
            list.getChildAt(0).performLongClick()
            waitUntil { true }
            fun action(title: Int) = window.decorView.find<TextView>().first { "${it.text}" == getString(title) && it.isShown }.performClick()
            action(R.string.select_all)
            action(R.string.delete)
            confirm()
            // Deletion must empty the tab and also remove the watching entries on the server.
            waitUntil { list.adapter!!.itemCount == 0 && accounts.entries(id).none { it.type == "watching" } }
            // Each drawer destination must show only its own list's single entry.
            for ((destination, mangaId) in listOf(R.id.nav_my_favourites to 21, R.id.nav_my_history to 22, R.id.nav_drawer_downloaded to 23)) {
                val shown = open(destination)
                waitUntil { shown.find<TextView>().map { "${it.text}" } == listOf("m$mangaId") }
            }
        }
        // The local downloads entry must never reach the server's entries.
        assertFalse(accounts.entries(id).any { it.type == "downloads" })
    }
}
