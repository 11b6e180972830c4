/*
 * Sets up the comment screen's toolbar and title and hands up navigation to the navigation host's
 * controller. The title comes from the mangaTitle intent extra, with a string resource as the
 * fallback when the extra is absent.
 */
package com.galdedor.mangaslayer.ui.comment

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.databinding.ActivityCommentBinding
import dagger.hilt.android.AndroidEntryPoint

/** Hosts CommentFragment and CommentRepliesFragment; opened from the manga detail screen or a notification. */
@AndroidEntryPoint
class CommentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityCommentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = intent.getStringExtra("mangaTitle") ?: getString(R.string.comments_title)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navHost = supportFragmentManager.findFragmentById(R.id.comment_nav_host) as NavHostFragment
        // navigateUp returns false at the graph's start destination, so the activity finishes
        // instead; either way, returning true marks the up action as handled.
        if (!navHost.navController.navigateUp()) finish()
        return true
    }
}
