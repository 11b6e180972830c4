package com.galdedor.mangaslayer.ui.comment

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.databinding.ActivityCommentBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts the comment screens: CommentFragment (a manga's comments, or the comment a notification is
 * about) and CommentRepliesFragment. Started from the manga detail screen with "mangaId",
 * "mangaTitle" and "manga_title", or from a notification with "is_from_notification" and the
 * comment extras.
 */
@AndroidEntryPoint
class CommentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityCommentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = intent.getStringExtra("mangaTitle") ?: getString(R.string.comments_title)
    }

    /** Up leaves the replies for the comments, and the comments for the screen that opened them. */
    override fun onSupportNavigateUp(): Boolean {
        val navHost = supportFragmentManager.findFragmentById(R.id.comment_nav_host) as NavHostFragment
        if (!navHost.navController.navigateUp()) finish()
        return true
    }
}
