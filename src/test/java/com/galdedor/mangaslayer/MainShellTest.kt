/*
 * Drives MainActivity's drawer, toolbar and header, then the update screen and the settings
 * screen, in Robolectric. Started activities are read by draining the shadow application's queue.
 * started() and startedNames() therefore consume what they return, and each call sees only
 * launches since the previous one. Server config fields are changed around single checks and
 * restored afterwards. Settings are checked through the preferences, views, files and database
 * rows the screens write.
 */
package com.galdedor.mangaslayer

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager.*
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.database.entity.UserListMangaEntity
import com.galdedor.mangaslayer.ui.main.MainActivity
import com.galdedor.mangaslayer.ui.notification.NotificationActivity
import com.galdedor.mangaslayer.ui.search.SearchActivity
import com.galdedor.mangaslayer.ui.settings.*
import com.google.android.material.navigation.NavigationView
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** The main shell, the app update and the settings. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    /**
     * Each call builds and resumes a new MainActivity; callers needing lifecycle steps keep the
     * controller.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup()
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()
    private fun startedNames() = started().mapNotNull { it.component?.className }
    private val Activity.header get() = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

    @Test
    fun drawerMenuSearchAndBack() {
        val a = main().get()
        val host = a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment
        // Each drawer entry must land on its destination and show the fragment whose class name is
        // the given name plus Fragment.
        mapOf(R.id.nav_series_list to "MangaList", R.id.nav_top_series to "MangaList", R.id.nav_my_list to "BaseUserList",
            R.id.nav_my_favourites to "UserList", R.id.nav_my_history to "UserList", R.id.nav_drawer_downloaded to "UserList",
            R.id.nav_drawer_latest_updates to "LatestManga").forEach { (id, name) ->
            a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
            waitUntil { host.navController.currentDestination?.id == id && host.childFragmentManager.primaryNavigationFragment?.javaClass?.simpleName == name + "Fragment" }
        }
        // The grid/list item flips "grid" and shows the mode a tap switches to.
        val menu = a.findViewById<Toolbar>(R.id.toolbar).menu
        waitUntil { menu.size() > 0 }
        // Starting from grid = true, the first tap sets false and shows ic_gride, the second sets
        // true and shows ic_list; icons are compared by constant state, because getDrawable
        // returns a new Drawable each call.
        for ((grid, icon) in listOf(false to R.drawable.ic_gride, true to R.drawable.ic_list)) {
            menu.performIdentifierAction(R.id.action_grid_list, 0)
            assertEquals(grid, prefs.getBoolean("grid", true))
            assertSame(a.getDrawable(icon)!!.constantState, menu.findItem(R.id.action_grid_list).icon!!.constantState)
        }
        menu.performIdentifierAction(R.id.action_search, 0)
        a.header.performClick()
        // Both the search item and a tap on the header start SearchActivity.
        assertEquals(List(2) { SearchActivity::class.java.name }, startedNames())
        // A first back press is held; a second one within 2 s leaves.
        main().get().apply {
            onBackPressedDispatcher.onBackPressed()
            assertFalse(isFinishing)
            onBackPressedDispatcher.onBackPressed()
            assertTrue(isFinishing)
        }
    }

    @Test
    fun headerPermissionAndVersionCheck() {
        signIn("عبير")
        val c = main()
        val a = c.get()
        val bell = a.header.findViewById<View>(R.id.navHeaderNotification)
        assertEquals("عبير", a.header.findViewById<TextView>(R.id.navHeaderLogin).text.toString())
        assertEquals(View.VISIBLE, bell.visibility)
        bell.performClick()
        assertEquals(NotificationActivity::class.java.name, startedNames().last())
        // An expired or unreadable token counts as signed out.
        for (token in listOf("Bearer " + stub.Jwt.issue("x", -60), "junk")) {
            prefs.edit().putString("jwt_token", token).commit()
            // Pausing and resuming makes the header read the token again.
            c.pause().resume()
            assertEquals(View.GONE, bell.visibility)
            assertEquals(a.getString(R.string.nav_header_sign_in), a.header.findViewById<TextView>(R.id.navHeaderLogin).text.toString())
        }
        // POST_NOTIFICATIONS is asked; only a grant creates the channels.
        val request = shadowOf(a).lastRequestedPermission
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), request.requestedPermissions)
        val channels = a.getSystemService(NotificationManager::class.java)
        // Denied first, leaving no downloads channel; then granted, after which the channel
        // exists.
        for (result in listOf(PERMISSION_DENIED, PERMISSION_GRANTED)) {
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
            assertEquals(result == PERMISSION_GRANTED, channels.getNotificationChannel("downloads") != null)
        }
        // A newer version on the server opens the update screen.
        server.state.config.versionCode = 2
        try {
            main()
            waitUntil { UpdateActivity::class.java.name in startedNames() }
        } finally {
            server.state.config.versionCode = 1
        }
    }

    @Test
    fun updateDownloadsAndInstallsTheApk() {
        val a = Robolectric.buildActivity(UpdateActivity::class.java).setup().get()
        // Waits until the download reaches 100 and install is enabled.
        waitUntil { a.installUpdateButton.isEnabled && a.progressBar.progress == 100 }
        // The downloaded file must be a zip whose classes.dex entry is as large as the configured
        // apkSize.
        ZipFile(a.apkFile).use { assertEquals(server.state.config.apkSize.toLong(), it.getEntry("classes.dex").size) }
        a.installUpdateButton.performClick()
        a.downloadUpdateButton.performClick()
        // The first started activity views updateUrl; the second installs the apk through a
        // content URI.
        val (open, install) = started()
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        assertEquals(a.updateUrl, open.dataString)
    }

    @Test
    fun settingsThemeCacheAndListBackup() {
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Each tap flips isDark; the toolbar's parent background follows, #212121 when dark and
        // #FFFFFF when light.
        for ((dark, background) in listOf(true to "#212121", false to "#FFFFFF")) {
            a.findViewById<View>(R.id.switchContainer).performClick()
            waitUntil { PreferenceManager.getDefaultSharedPreferences(a).getBoolean("isDark", !dark) == dark }
            assertEquals(Color.parseColor(background), ((a.findViewById<View>(R.id.toolbar).parent as View).background as ColorDrawable).color)
        }
        // The snackbar's delete action empties the cache.
        val cached = File(a.cacheDir, "pages/1.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        a.findViewById<View>(R.id.cacheDeleteContainer).performClick()
        // The snackbar's delete button is found by its text.
        val delete = { a.window.decorView.find<Button>().firstOrNull { it.text.toString() == a.getString(R.string.delete) } }
        waitUntil { delete() != null }
        delete()!!.performClick()
        assertFalse(cached.exists())
        // Export then import restores the lists; a row still there keeps its title and poster.
        val dao = Injekt.get<UserDatabase>().userListDao()
        val rows = listOf(UserListMangaEntity(7, "favorite", "t", "p", 5), UserListMangaEntity(8, "watching", "u", null, 6))
        val file = Intent().setData(Uri.parse("content://docs/lists.json"))
        // Writes to the content URI land in out, so the export can be read back as the import's
        // input.
        val out = ByteArrayOutputStream().also { shadowOf(a.contentResolver).registerOutputStream(file.data, it) }
        runBlocking { dao.insertAll(rows) }
        // parseResult runs the export into that URI and reports success.
        assertTrue(ExportDataContract().parseResult(Activity.RESULT_OK, file))
        shadowOf(a.contentResolver).registerInputStream(file.data, out.toByteArray().inputStream())
        // Between export and import, row 8 is deleted and row 7 is re-inserted with timeAdded 9.
        runBlocking { dao.delete("watching", listOf(8)); dao.insertAll(listOf(rows[0].copy(timeAdded = 9))) }
        assertTrue(ImportDataContract().parseResult(Activity.RESULT_OK, file))
        // After import, row 7 equals its exported form rather than the timeAdded 9 copy, and row 8
        // returns with a null title.
        assertEquals(setOf(rows[0], rows[1].copy(title = null)), runBlocking { dao.getAll() }.filter { it.mangaId in 7..8 }.toSet())
    }
}
