/*
 * Hosts the authentication navigation graph and chooses its first screen from the stored login
 * token. A saved "jwt_token" whose exp claim has not yet passed opens the profile screen; a
 * missing, unparsable or expired token opens sign-in. A "mail" query parameter on the launching
 * intent's URI is remembered so that pressing Up opens MainActivity. The toolbar is set as the
 * support action bar before setupActionBarWithNavController, and the start destination is set on
 * the inflated graph before setGraph.
 */
package com.galdedor.mangaslayer.ui.login

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupActionBarWithNavController
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.databinding.ActivityAuthBinding
import com.galdedor.mangaslayer.ui.main.MainActivity
import com.auth0.android.jwt.JWT
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class AuthActivity : AppCompatActivity() {

    private lateinit var navController: NavController
    private lateinit var binding: ActivityAuthBinding
    private var mailParam: String? = null

    @Inject
    lateinit var preferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)


        // mailParam stays null when the intent has no data URI or the URI has no mail parameter.
        intent.data?.getQueryParameter("mail")?.let {
            mailParam = it
        }
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.fragment_container_view) as NavHostFragment
        navController = navHostFragment.navController

        val navInflater = navController.navInflater
        val navGraph = navInflater.inflate(R.navigation.auth_nav_graph)
        val state = preferences.getString("jwt_token", null)

        // Start on the profile while the saved token has not expired yet
        navGraph.setStartDestination(if (state != null) {
            try {
                // The login screen stores the token as "Bearer <token>", so the prefix is stripped
                // before decoding.
                val jwt = JWT(state.trim().removePrefix("Bearer "))
                val isExpired =
                    jwt.getClaim("exp").asLong()!! < System.currentTimeMillis() / 1000
                if (!isExpired) R.id.profileFragment else R.id.signInFragment
            } catch (e: Exception) {
                R.id.signInFragment
            }
        } else R.id.signInFragment)
        navController.setGraph(navGraph, null)
        setupActionBarWithNavController(navController)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        // With a mail parameter, MainActivity is started and this activity finishes. Finishing on
        // the sign-in and profile destinations below does not stop navigateUp from still being
        // evaluated.
        if (mailParam != null) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        val current = navController.currentDestination?.id
        if (current == R.id.signInFragment) {
            finish()
        } else {
            when (current) {
                R.id.profileFragment -> finish()
            }
        }
        // Falls back to the default Up handling when the controller has nothing to pop.
        return navController.navigateUp() || super.onSupportNavigateUp()
    }
}
