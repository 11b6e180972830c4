/*
 * Shows the replies under one comment in a paged list and lets the user reply to, like, dislike,
 * report, delete and re-sort them. onCreateView builds the binding and CommentAdapter, reads the
 * comment and owner ids from the fragment arguments and the manga id and title from the host
 * activity's intent, starts fetchComment, and wires the send, back, swipe-refresh and list
 * controls. The adapter reports taps back through OnCommentActionListener. Like, dislike and
 * report first check the stored JWT with isTokenExpired and reach MangaViewModel only while it is
 * valid. binding exists only between onCreateView and onDestroyView.
 */
package com.galdedor.mangaslayer.ui.comment

import android.app.AlertDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ViewFlipper
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import commentlist.CommentAdapter
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.model.comment.CommentDto
import com.galdedor.mangaslayer.data.model.comment.CommentReport
import com.galdedor.mangaslayer.data.model.user.User
import com.galdedor.mangaslayer.ui.manga.MangaViewModel
import com.galdedor.mangaslayer.widget.SupportRecyclerView
import com.auth0.android.jwt.JWT
import utils.toast
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import com.galdedor.mangaslayer.databinding.CommentRepliesBinding
import preferences.PreferencesHelper
import javax.inject.Inject
import kotlinx.coroutines.launch
import wrapper.WrapperAdapter

@AndroidEntryPoint
class CommentRepliesFragment : Fragment(), CommentAdapter.OnCommentActionListener,
    MenuProvider {

    /**
     * Created anew in each onCreateView with this fragment as its action listener; the sort dialog
     * and swipe-to-refresh reload the list through it.
     */
    internal lateinit var commentAdapter: CommentAdapter

    @Inject
    lateinit var preference: SharedPreferences
    private var currentUser: User? = null
    private var commentId: String? = null
    private var commentOwnerId: String? = null
    private var mangaTitle: String? = null
    private var isRefreshing: Boolean = false
    /**
     * Non-null only while the view exists; every binding!! call assumes onCreateView has run and
     * onDestroyView has not.
     */
    internal var binding: CommentRepliesBinding? = null

    internal val viewModel by viewModels<MangaViewModel>()

    companion object {
        // Sent as the first postComment argument by onLikeComment, where onDislikeComment sends 1.
        private const val DEFAULT_VALUE = 0
    }

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = CommentRepliesBinding.inflate(inflater, container, false)

        commentAdapter = CommentAdapter(this, preference, false)

        val mangaTitle = activity?.intent?.getStringExtra("manga_title")
        val userJson = preference.getString("user_info", null)

        // With no stored "user_info" JSON, currentUser stays null and no parse is attempted.
        currentUser = if (userJson != null) {
            Gson().fromJson(userJson, User::class.java)
        } else {
            null
        }
        val commentId = arguments?.getString("commentId")
        val commentOwnerId = arguments?.getString("commentOwnerId")
        // Gives -1 when the intent lacks the extra, and null when the fragment has no activity.
        val mangaId = activity?.intent?.getIntExtra("mangaId", -1)
        val mangaTitleFromIntent = activity?.intent?.getStringExtra("mangaTitle")

        // Tying the provider to viewLifecycleOwner at RESUMED shows the sort menu only while this
        // view is resumed. It removes the menu when the view is destroyed, so it never points at a
        // dead binding.
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED,
        )

        // Runs in the view's lifecycle scope, so the fetch is cancelled if the view is destroyed
        // before it finishes.
        viewLifecycleOwner.lifecycleScope.launch {
            fetchComment(commentId, this@CommentRepliesFragment)
        }

        // Initialize submit button click listener
        binding!!.replyInputLayout.sendButton.setOnClickListener {
            submitReply(
                this,
                mangaId,
                commentId,
                commentOwnerId,
                mangaTitleFromIntent ?: mangaTitle,
            )
        }

        // Initialize back button click listener
        binding!!.replyInputLayout.backButton.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // Initialize RecyclerView
        val recyclerView: RecyclerView = binding!!.repliesLayout.supportRecyclerView
        recyclerView.adapter = WrapperAdapter(commentAdapter)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.setHasFixedSize(true)

        // Add load state listener
        commentAdapter.addLoadStateListener { loadStates ->
            binding?.repliesLayout?.swipeRefreshLayout?.isRefreshing =
                loadStates.refresh is LoadState.Loading
        }

        // Initialize refresh listener
        binding!!.repliesLayout.swipeRefreshLayout.setOnRefreshListener {
            // Reloads the paged data from the start; the load-state listener above then drives the
            // spinner.
            commentAdapter.refresh()
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the fragment does not keep a destroyed view hierarchy alive.
        binding = null
    }

    internal fun isTokenExpired(): Boolean {
        // A missing token counts as expired. So does a token whose "exp" claim is absent or that
        // fails to parse, because the catch leaves expired at true.
        val token = preference.getString("jwt_token", null) ?: return true
        var expired = true
        try {
            // Trims whitespace and drops a leading "Bearer " so the JWT library gets the raw
            // token.
            val expiresAt = JWT(token.trim().removePrefix("Bearer ")).getClaim("exp").asLong()
                ?: return true
            // "exp" is in seconds since the epoch
            if (expiresAt >= System.currentTimeMillis() / 1000) {
                // Example: exp 1000 with the clock at 999500 ms gives 999 s, so the token is still
                // valid. At 1001000 ms it is expired.
                expired = false
            }
        } catch (e: Exception) {
        }
        return expired
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) =
        menuInflater.inflate(R.menu.menu_comment, menu)

    override fun onPrepareMenu(menu: Menu) {}

    override fun onMenuClosed(menu: Menu) {}

    /**
     * Returns true only for the sort item, leaving every other item to other menu providers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.action_sort) {
            val hostActivity = requireActivity()
            val onSortApplied = { commentAdapter.refresh() }
            val dialogView = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_sort_comments, null)
            val radioGroup = dialogView.findViewById<RadioGroup>(R.id.radioGroupSortOptions)
            val newestId = radioGroup.findViewById<RadioButton>(R.id.radioNewest).id
            val hideIrrelevantCheckBox = dialogView.findViewById<CheckBox>(R.id.checkboxHideIrrelevant)
            // The saved value is a RadioButton view id. With no saved choice, the newest-first
            // button is checked.
            val selectedId = preferencesHelper.sharedPreferences.getInt("selectedRadioButtonId", newestId)
            val hideIrrelevant = preferencesHelper.sharedPreferences.getBoolean("hideIrrelevant", false)
            radioGroup.check(selectedId)
            hideIrrelevantCheckBox.isChecked = hideIrrelevant
            AlertDialog.Builder(hostActivity, R.style.Confirmation_Dialog_Theme)
                .setTitle(R.string.action_sort)
                .setView(dialogView)
                .setPositiveButton(R.string.apply_action) { _, _ ->
                    preferencesHelper.sharedPreferences.edit()
                        .putInt("selectedRadioButtonId", radioGroup.checkedRadioButtonId)
                        .putBoolean("hideIrrelevant", hideIrrelevantCheckBox.isChecked)
                        .apply()
                    // The choices are written with apply() before the refresh, so the reload runs
                    // after the new values are stored in memory.
                    onSortApplied()
                }
                .create()
                .show()
        }
        return menuItem.itemId == R.id.action_sort
    }

    private fun loadReplies(id: String?, refresh: Boolean) {
        // Takes binding!! before launching, so this must only be called while the view exists.
        val recyclerView: SupportRecyclerView = binding!!.repliesLayout.supportRecyclerView
        viewLifecycleOwner.lifecycleScope.launch {
            fetchReplies(id, refresh, recyclerView)
        }
    }

    /**
     * Confirm delete comment
     */
    override fun onDeleteComment(comment: CommentDto?, viewSwitcher: ViewFlipper?) {
        // The owner id from the fragment arguments, not the tapped comment's user, is what gets
        // passed to deleteReply.
        val currentUserId = arguments?.getString("commentOwnerId")

        // The dialog is created first so both button handlers can reference confirmDialog;
        // deleteReply also receives it.
        val confirmDialog = AlertDialog.Builder(requireActivity(), R.style.Confirmation_Dialog_Theme)
            .create()
        confirmDialog.setCancelable(true)
        confirmDialog.setMessage(getString(R.string.reply_delete_confirmation))
        confirmDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getString(R.string.action_cancel),
        ) { _, _ ->
            confirmDialog.dismiss()
        }
        confirmDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getString(R.string.delete),
        ) { _, _ ->
            deleteReply(this@CommentRepliesFragment, comment, viewSwitcher, currentUserId, confirmDialog)
        }
        confirmDialog.show()
    }

    override fun onCommentClick(comment: CommentDto?) {
        viewLifecycleOwner.lifecycleScope.launch {
            openComment(this@CommentRepliesFragment, comment)
        }
    }

    /**
     * Submit a report for a comment
     */
    private fun submitReport(userId: String?, commentId: String?, reason: String?) {
        // Check if required data exists
        if (userId == null || commentId == null) {
            // Returns silently with no message when either id is missing.
            return
        }

        // Check if token is expired
        if (isTokenExpired()) {
            activity?.run {
                toast(getString(R.string.unauthorized_message))
            }
            return
        }

        // Create report object
        val report = CommentReport(commentId, reason, userId)

        // The try surrounds only the coroutine launch; reportComment itself runs later in
        // viewModelScope.
        try {
            viewModel.apply {
                viewModelScope.launch {
                    reportComment(report)
                }
            }
        } catch (e: Exception) {
            // Handle error: show error message
            activity?.run {
                toast(R.string.unknown_error_occurred)
            }
        }
    }

    override fun onMoreOptionsClick(comment: CommentDto?, view: View) {
        // Only a non-null comment flagged isCurrentUserComment gets "edit"; a null comment falls
        // to "report".
        val editOrReport = if (comment != null && comment.isCurrentUserComment) {
            "edit"
        } else {
            "report"
        }
        // Any reason chosen in the popup is reported against the tapped comment's userId and _id.
        val menuActions = { reason: String? ->
            submitReport(comment?.userId, comment?._id, reason)
        }
        val popupMenu = PopupMenu(view.context, view).apply {
            menuInflater.inflate(R.menu.comment_more_options, menu)
            // The same menu item is relabelled rather than swapping items, so one entry serves as
            // edit or report.
            menu.findItem(R.id.edit_comment).title = editOrReport
            setOnMenuItemClickListener { item ->
                handleCommentMenuItem(item, menuActions, comment)
            }
        }
        popupMenu.show()
    }

    override fun onLikeComment(comment: CommentDto?, likeButton: View) {
        // Without an _id there is nothing to target, so the tap is ignored before any token check.
        if (comment?._id == null) return

        val intentMangataTitle = activity?.intent?.getStringExtra("mangaTitle")

        if (isTokenExpired()) {
            activity?.run {
                toast(getString(R.string.unauthorized_message))
            }
            return
        }

        // With no "mangaTitle" extra in the intent, the like is silently not sent.
        if (intentMangataTitle != null) {
            try {
                viewModel.apply {
                    postComment(
                        DEFAULT_VALUE,
                        comment.mangaId,
                        comment._id,
                        comment.userId,
                        intentMangataTitle,
                        true,
                    )
                }
            } catch (e: Exception) {
                activity?.run {
                    toast(R.string.unknown_error_occurred)
                }
            }
        }
    }

    override fun onDislikeComment(comment: CommentDto?, dislikeButton: View) {
        // Mirrors onLikeComment, differing only in sending 1 instead of DEFAULT_VALUE as the first
        // postComment argument.
        if (comment?._id == null) return
        val intentMangataTitle = activity?.intent?.getStringExtra("mangaTitle")

        if (isTokenExpired()) {
            activity?.run {
                toast(getString(R.string.unauthorized_message))
            }
            return
        }

        // Nothing is posted if the intent has no "mangaTitle" extra.
        if (intentMangataTitle != null) {
            try {
                viewModel.apply {
                    postComment(
                        1,
                        comment.mangaId,
                        comment._id,
                        comment.userId,
                        intentMangataTitle,
                        true,
                    )
                }
            } catch (e: Exception) {
                activity?.run {
                    toast(R.string.unknown_error_occurred)
                }
            }
        }
    }

    /**
     * Tapping reply on an item in this list does nothing here; replies are written through the
     * input bar's send button.
     */
    override fun onReplyComment(reply: CommentDto?) {
    }
}
