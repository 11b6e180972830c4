/*
 * Hosts the main screen: a toolbar and navigation drawer wired to a NavHostFragment, a drawer
 * header showing either the signed-in user or a sign-in prompt, and an overflow menu that toggles
 * a grid preference and opens other activities. onCreate sets things up in order: layout,
 * notification permission on Android 13+, a background version check, toolbar, navigation, back
 * handling, then the header. onResume rebinds the header and refreshes the user only while the
 * stored JWT is unexpired. Login state comes only from the jwt_token and user_info entries in the
 * injected SharedPreferences, read through isTokenExpired and bindHeader.
 */
package com.galdedor.mangaslayer.ui.main

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.model.user.User
import com.galdedor.mangaslayer.databinding.ActivityMainBinding
import com.galdedor.mangaslayer.ui.download.DownloadActivityV2
import com.galdedor.mangaslayer.ui.login.AuthActivity
import com.galdedor.mangaslayer.ui.notification.NotificationActivity
import com.galdedor.mangaslayer.ui.settings.SettingsActivity
import com.galdedor.mangaslayer.ui.mylist.UserViewModel
import com.galdedor.mangaslayer.ui.search.SearchActivity
import com.auth0.android.jwt.JWT
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import extensions.setTextOrDefault
import utils.loadImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notifications.NotificationPermissionHandler
import permissions.PermissionHelper
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var navController: NavHostController
    private lateinit var binding: ActivityMainBinding
    var appBar: AppBarLayout? = null
    private lateinit var headerView: View
    /**
     * Time in milliseconds of the last back press that did not exit; it starts at 0, so the first
     * press never counts as a second press.
     */
    private var backPressedTime: Long = 0
    /**
     * Window in milliseconds within which a second back press leaves the activity.
     */
    private val backPressInterval = 2000

    @Inject
    lateinit var preferences: SharedPreferences
    private val userViewModel: UserViewModel by viewModels()
    private var permissionHelper: PermissionHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Firebase.analytics
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        preferences.getString("jwt_token", null)

        // POST_NOTIFICATIONS only needs a runtime request from API 33 (TIRAMISU) on; request code
        // 101 is matched again in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
            }
        }

        permissionHelper = PermissionHelper(this)
        val packageName = packageName
        val packageManager = packageManager
        val packageInfo =
            packageManager.getPackageInfo(packageName, 0)

        // longVersionCode exists from API 28 (P); older devices fall back to the int versionCode
        // widened to Long.
        val version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode
        else packageInfo.versionCode.toLong()
        // checkVersion runs on Dispatchers.Default inside lifecycleScope, so it is cancelled when
        // the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Default) {
            checkVersion(this@MainActivity, version)
        }


        setSupportActionBar(binding.appBarMain.toolbar)

        // The !! relies on setSupportActionBar above having installed the toolbar as the action
        // bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        appBar = findViewById(R.id.app_bar)

        val drawerLayout: DrawerLayout = binding.drawerLayout
        val navView = binding.navView
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment
        navController = navHostFragment.navController as NavHostController
        // Destinations in this set are top-level: the toolbar shows the drawer icon for them
        // instead of an up arrow, and navigateUp opens the drawer there.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_drawer_latest_updates,
                R.id.nav_series_list,
                R.id.nav_top_series,
                R.id.nav_drawer_downloaded,
                R.id.nav_my_favourites,
                R.id.nav_my_list,
                R.id.nav_my_history
            ), drawerLayout
        )
        navView.setCheckedItem(R.id.nav_drawer_latest_updates)

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        onBackPressedDispatcher.addCallback(
            this /* lifecycle owner */,
            object : OnBackPressedCallback(
                true /* enabled by default */
            ) {
                // Order matters: an open drawer is closed first; otherwise a press within
                // backPressInterval of the recorded one exits, and any other press only records
                // its time. Example: presses at 10000 and 11500 ms exit (10000 + 2000 > 11500),
                // while a second press at 12500 ms just records 12500.
                override fun handleOnBackPressed() {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START)
                    } else if (backPressedTime + backPressInterval > System.currentTimeMillis()) {
                        // The callback disables itself before re-dispatching, so the dispatcher
                        // falls through to the default back behaviour instead of calling this
                        // handler again.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                    } else {
                        backPressedTime = System.currentTimeMillis()
                    }
                }
            }
        )
        // and setup navigation menu
        val headerView = navView.getHeaderView(0)
        val actionNotification =
            headerView.findViewById<AppCompatImageView>(R.id.navHeaderNotification)

        lifecycleScope.launch {
            // A view holds one click listener, so the one set last wins. Both open NotificationActivity.
            actionNotification.setOnClickListener {
                startActivity(
                    Intent(
                        this@MainActivity,
                        NotificationActivity::class.java
                    )
                )
            }
        }

        actionNotification.setOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }

        headerView.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        bindHeader(headerView)
        // Kept in the field so onResume can rebind it; onResume always follows onCreate, so the
        // lateinit is set by then.
        this.headerView = headerView

        // Here, event triggers on navigating to another Ui
        navController.addOnDestinationChangedListener { _, _, _ ->
            drawerLayout.closeDrawer(GravityCompat.START)
        }

        // This replaces the item listener installed by setupWithNavController, so each drawer item
        // navigates by its own menu id, which must match a destination id in the graph.
        navView.setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener { item ->
            navController.navigate(item.itemId)
            drawerLayout.closeDrawer(GravityCompat.START)
            true
        })

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        // The icon shows the mode the button switches to: with grid on (the default true) it shows
        // the list icon.
        val src = if (preferences.getBoolean("grid", true)) {
            R.drawable.ic_list
        } else {
            R.drawable.ic_gride
        }
        menu!!.findItem(R.id.action_grid_list).icon = ContextCompat.getDrawable(this, src)

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Execute when a menu item is selected of the overflow menu.
     *
     * @param item A clicked Item.
     * @return The result of the superclass handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_grid_list -> {
                // Flips the stored grid flag and swaps the icon to match, using the same default
                // of true as onCreateOptionsMenu.
                if (preferences.getBoolean("grid", true)) {
                    preferences.edit().putBoolean("grid", false).apply()

                    item.icon =
                        ContextCompat.getDrawable(this, R.drawable.ic_gride)
                } else {
                    preferences.edit().putBoolean("grid", true).apply()
                    item.icon =
                        ContextCompat.getDrawable(this, R.drawable.ic_list)
                }
            }
            R.id.action_search -> {
                startActivity(Intent(this, SearchActivity::class.java))
            }
            R.id.action_notifications -> startActivity(Intent(this, NotificationActivity::class.java))
            R.id.action_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.action_account -> startActivity(Intent(this, AuthActivity::class.java))
            R.id.action_downloads -> startActivity(Intent(this, DownloadActivityV2::class.java))
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the POST_NOTIFICATIONS request from onCreate uses code 101; an empty result array,
        // as after a cancelled request, counts as not granted.
        if (requestCode == 101) {
            if ((grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            ) {
                NotificationPermissionHandler.onGranted(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinding on every resume makes the header reflect the current jwt_token and user_info,
        // including changes made while another activity was in front.
        bindHeader(headerView)

        // Only refresh if user is already logged in.
        if (isTokenExpired().not()) {
            userViewModel.refresh(false)
        }
    }

    /**
     * Opens the drawer on top-level destinations, otherwise navigates up.
     */
    override fun onSupportNavigateUp(): Boolean {
        return findNavController(R.id.nav_host_fragment_content_main).navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    /**
     * Check if the token is expired.
     * We assume there is no token or not a valid token when true is returned.
     * @return Whether the token is expired.
     */
    fun isTokenExpired(): Boolean {
        // A missing token, a token without an exp claim, and one that JWT cannot parse all count
        // as expired; a leading "Bearer " is stripped before parsing.
        val token = preferences.getString("jwt_token", null) ?: return true
        return try {
            val jwtToken = token.trim().removePrefix("Bearer ")

            // exp is in seconds, so the current milliseconds are divided by 1000. Example: with
            // exp 1000, a time of 1000500 ms gives 1000, which is not expired, while 1001000 ms
            // gives 1001, which is expired.
            JWT(jwtToken).getClaim("exp").asLong()?.let { expiresAt ->
                expiresAt < (System.currentTimeMillis() / 1000)
            } ?: true
        } catch (e: Exception) {
            true
        }
    }

    fun bindHeader(headerView: View) {

        // The same variable is reused for the user_info JSON once the token is known to be valid.
        var token = preferences.getString("jwt_token", null)
        val actionNotification =
            headerView.findViewById<AppCompatImageView>(R.id.navHeaderNotification)
        if (!isTokenExpired()) {
            token = preferences.getString("user_info", null)
            actionNotification!!.visibility = View.VISIBLE
            val userNameView = headerView.findViewById<TextView>(R.id.navHeaderLogin)
            val avatarView = headerView.findViewById<ShapeableImageView>(R.id.navHeaderAvatar)
            @Suppress("UNUSED_VARIABLE") val ring =
                headerView.findViewById<ImageView>(R.id.ring_supporter)

            // user_info is parsed with Gson into User; a null string gives a null user, and so no
            // name or avatar.
            val user: User? = token?.let { Gson().fromJson(token, User::class.java) }
            val userName = user?.name
            val avatarUrl = user?.profileImage

            // Name and avatar are only written when at least one of them is non-empty, so a user
            // with neither leaves the header views as they were.
            if ((!userName.isNullOrEmpty()) ||
                (!avatarUrl.isNullOrEmpty())
            ) {
                userNameView!!.setTextOrDefault(userName, "")

                avatarView!!.loadImage(avatarUrl) {}

            }
        } else {
            // Hides the icon and puts back the sign-in text and the empty avatar of an earlier login.
            actionNotification!!.visibility = View.GONE
            headerView.findViewById<TextView>(R.id.navHeaderLogin).setText(R.string.nav_header_sign_in)
            headerView.findViewById<ShapeableImageView>(R.id.navHeaderAvatar).loadImage(null)
        }
    }
}
