/*
 * Shows a manga's comments as a paged list and routes every comment action through MangaViewModel,
 * in one of two modes chosen by the host activity's intent extras. When opened from a
 * notification, the input bar is hidden and the notification's comment is loaded. Otherwise the
 * sort menu is registered and the manga's comments are loaded. Like, dislike and report first
 * check the stored JWT expiry, then call the view model. Delete opens a confirmation dialog, and
 * replies open through navigation. The view binding exists only between onCreateView and
 * onDestroyView, and sort choices persist in preferencesHelper before the adapter refreshes.
 */
package com.galdedor.mangaslayer.ui.comment

import android.app.AlertDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import androidx.navigation.fragment.findNavController
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.model.comment.CommentDto
import com.galdedor.mangaslayer.data.model.comment.CommentReport
import com.galdedor.mangaslayer.data.model.user.User
import com.galdedor.mangaslayer.databinding.FragmentCommentBinding
import com.galdedor.mangaslayer.ui.manga.MangaViewModel
import com.auth0.android.jwt.JWT
import com.google.gson.Gson
import commentlist.CommentAdapter
import dagger.hilt.android.AndroidEntryPoint
import exception.CodeErrorException
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import preferences.PreferencesHelper
import wrapper.WrapperAdapter
import utils.toast

@AndroidEntryPoint
class CommentFragment : Fragment(), CommentAdapter.OnCommentActionListener, MenuProvider {

    /**
     * Scoped to this fragment by viewModels(), so it is recreated whenever the fragment is.
     */
    internal val viewModel: MangaViewModel by viewModels()
    private var _binding: FragmentCommentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    internal val binding get() = _binding!!
    /**
     * Assigned in onCreateView, so any adapter callback or menu action before then throws on the
     * uninitialised property.
     */
    lateinit var commentAdapter: CommentAdapter

    @Inject
    lateinit var preference: SharedPreferences
    /**
     * Parsed from the "user_info" JSON string in onCreateView, and stays null when that preference
     * is absent.
     */
    private var user: User? = null

    @Inject
    lateinit var preferencesHelper: PreferencesHelper
    private var isReplyMode = false
    internal var isSending = false
    private var mangaTitle: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCommentBinding.inflate(inflater, container, false)

        // Without an activity these are null, and missing extras give -1 or false. Note that
        // "mangaId" and "manga_id" are separate keys: the first drives loading and sending, the
        // second only the location click below.
        val mangaId = activity?.intent?.getIntExtra("mangaId", -1)
        val isFromNotification = activity?.intent?.getBooleanExtra("is_from_notification", false)
        val isReplyMode = activity?.intent?.getBooleanExtra("is_reply", false)
        val isReplyLikeDislikeMode = activity?.intent?.getBooleanExtra("is_reply_like_dislike", false)
        val commentId = activity?.intent?.getStringExtra("comment_id")
        val replyId = activity?.intent?.getStringExtra("reply_id")
        val _mangaId = activity?.intent?.getIntExtra("manga_id", -1)
        val mangaTitle = activity?.intent?.getStringExtra("manga_title")

        // Comparing with == true makes a null flag count as false, so reply behaviour is on if
        // either reply flag is true.
        commentAdapter = CommentAdapter(this, preference, isReplyMode == true || isReplyLikeDislikeMode == true)


        // In notification mode the input bar is hidden and no menu provider is added, so the sort
        // action never appears.
        if (isFromNotification == true){
            binding.layoutInput.root.visibility = View.GONE
            binding.commentLocation.visibility = View.VISIBLE
            binding.commentEpsName.visibility = View.GONE
            binding.commentEpsTitle.text = mangaTitle

            binding.commentLocation.setOnClickListener {
                // Falls back to -1 when the "manga_id" extra was not read.
                viewModel.getMangaByMangaId(_mangaId ?: -1)
            }

            // Launched on the view lifecycle, so the work is cancelled when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                sendNotificationComment(commentId, isReplyLikeDislikeMode, replyId)
            }

        }else{

            // Tied to viewLifecycleOwner and shown only while RESUMED, so the menu is removed
            // automatically with the view.
            requireActivity().addMenuProvider(
                this,
                viewLifecycleOwner,
                Lifecycle.State.RESUMED
            )
            viewLifecycleOwner.lifecycleScope.launch {
                loadComments(mangaId)
            }
        }

        mangaId?.toInt()

        // A missing preference skips parsing and leaves user null.
        val userJson = preference.getString("user_info", null)
        val gson = Gson()
        user = userJson?.let { gson.fromJson(it, User::class.java) }


        binding.layoutInput.btnSend.setOnClickListener {
            // Passes the "mangaId" extra as read, which may be -1 or null.
            sendComment(this, mangaId)
        }

        (activity as? CommentActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.layoutComments.supportRecyclerView.apply {
            // The wrapper is what the RecyclerView sees, while refresh and snapshot calls go
            // straight to commentAdapter.
            adapter = WrapperAdapter(commentAdapter)
            layoutManager = LinearLayoutManager(requireActivity())
            setHasFixedSize(true)
        }

        binding.layoutInput.btnBack.setOnClickListener {
            activity?.finish()
        }

        val remainingText = binding.layoutInput.remainingText
        binding.layoutInput.commentInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current character count, not a remaining count. For example, typing
                // "abc" shows "3", and null text sets null.
                remainingText.text = s?.length?.toString()
            }
        })

        commentAdapter.addLoadStateListener { loadState ->
            if (loadState.refresh is LoadState.NotLoading && commentAdapter.itemCount == 0) {
                showEmptyState()
            }
        }

        binding.layoutComments.supportRefreshLayout.setOnRefreshListener {
            // Swipe-to-refresh reloads the paging data, which re-triggers the load-state listener
            // above.
            commentAdapter.refresh()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view is not retained; later binding reads will
        // throw.
        _binding = null
    }

    fun reportComment(commentId: String?, userId: String?, reason: String?) {
        // Returns silently with no message when either id is missing.
        if (commentId == null || userId == null) return

        if (isTokenExpired()) {
            activity?.toast(getString(R.string.unauthorized_message))
            return
        }
        val commentReport = CommentReport(commentId, reason, userId)
        // The catch only covers exceptions thrown synchronously by the view model call.
        try {
            viewModel.reportComment(commentReport)
        } catch (e: Exception) {
            activity?.toast(R.string.unknown_error_occurred)
        }
    }

    /**
     * Hides the refresh layout together with its list, and shows the empty layout with a fixed
     * message.
     */
    fun showEmptyState() {
        binding.layoutComments.supportRefreshLayout.visibility = View.GONE
        binding.layoutComments.layoutEmpty.root.visibility = View.VISIBLE
        binding.layoutComments.layoutEmpty.emptyText.text = "لم يتم العثور على تعليقات"
    }

    fun scrollToComment(commentId: String?, openReplies: Boolean) {
        val recyclerView = binding.layoutComments.supportRecyclerView
        viewLifecycleOwner.lifecycleScope.launch {
            // Wait until the first page is shown before looking the comment up
            commentAdapter.onPagesUpdatedFlow.first()
            // Only items already loaded into the snapshot are searched. If the comment is not
            // among them, indexOfFirst gives -1 and nothing happens; if it sits at index 12, the
            // list scrolls to 12.
            val position = commentAdapter.snapshot().indexOfFirst { it?._id == commentId }
            if (position != -1) {
                recyclerView.scrollToPosition(position)
                if (openReplies) {
                    // Reuses the replies navigation, so the replies screen opens for the found
                    // comment.
                    onRepliesClick(commentAdapter.snapshot()[position])
                }
            }
        }
    }

    override fun onDeleteComment(comment: CommentDto?, flipper: ViewFlipper?) {
        // The negative button only dismisses. The positive button hands the comment, its flipper
        // and the dialog itself to deleteComment.
        val dialog = AlertDialog.Builder(requireActivity(), R.style.Confirmation_Dialog_Theme)
            .create()
        dialog.setCancelable(true)
        dialog.setMessage(getString(R.string.comment_delete_confirmation))

        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getString(R.string.action_cancel)
        ) { _, _ ->
            dialog.dismiss()
        }
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getString(R.string.delete)
        ) { _, _ ->
            deleteComment(this, comment, flipper, dialog)
        }
        dialog.show()
    }

    override fun onLikeClick(comment: CommentDto?, view: View) {
        if (comment?._id == null) return
        // Reads the "mangaTitle" extra, a different key from "manga_title" used in onCreateView.
        // If it is absent, no request is sent and no message is shown.
        val mangaTitle = activity?.intent?.getStringExtra("mangaTitle")

        if (isTokenExpired()) {
            activity?.toast(getString(R.string.unauthorized_message))
            return
        }

        mangaTitle?.let {
            try {
                // The first argument selects the action: 0 here for a like, 1 in onDislikeClick.
                // The owner's id and manga title go along, and the last argument is false.
                viewModel.postComment(
                    0,
                    comment.mangaId,
                    comment._id,
                    comment.userId,
                    mangaTitle,
                    false
                )
            } catch (e: CodeErrorException) {
                // A CodeErrorException shows its message in a toast; every other exception shows
                // the generic error.
                activity?.let {
                    it.toast(
                        "يرجى إبلاغ المطور بهذا الأمر: ${e.message}"
                    )
                }
            } catch (e: Exception) {
                activity?.toast(R.string.unknown_error_occurred)
            }
        }
    }

    override fun onRepliesClick(comment: CommentDto?) {
        // Ids may be null when the comment is null, and are passed as they are.
        val bundle = Bundle().apply {
            putString("commentId", comment?._id)
            putString("commentOwnerId", comment?.userId)
        }
        // The action id must be valid from the current destination, or navigate throws.
        findNavController().navigate(R.id.action_commentsFragment_to_repliesFragment, bundle, null)
    }

    override fun onDislikeClick(comment: CommentDto?, view: View) {
        if (comment?._id == null) return
        val mangaTitle = activity?.intent?.getStringExtra("mangaTitle")

        if (isTokenExpired()) {
            activity?.toast(getString(R.string.unauthorized_message))
            return
        }
        mangaTitle?.let {
            try {
                // Mirrors onLikeClick with action code 1 and the same title and error handling.
                viewModel.postComment(
                    1,
                    comment.mangaId,
                    comment._id,
                    comment.userId,
                    mangaTitle,
                    false
                )
            } catch (e: CodeErrorException) {
                activity?.let {
                    it.toast(
                        "يرجى إبلاغ المطور بهذا الأمر: ${e.message}"
                    )

                }
            } catch (e: Exception) {
                activity?.toast(R.string.unknown_error_occurred)
            }
        }
    }

    // A token without an "exp" claim, or one that cannot be decoded, counts as expired
    fun isTokenExpired(): Boolean {
        // Whitespace and a leading "Bearer " are stripped before decoding.
        val token = preference.getString("jwt_token", null) ?: return true
        var expired = true
        try {
            val expiresAt = JWT(token.trim().removePrefix("Bearer ")).getClaim("exp").asLong() ?: return true
            // "exp" is in seconds, so the clock is divided down. For example, exp 1000 with a
            // clock of 999500 ms gives 999 s, so the token is still valid; equal values also count
            // as valid.
            if (expiresAt >= System.currentTimeMillis() / 1000) {
                expired = false
            }
        } catch (e: Exception) {
        }
        return expired
    }

    override fun onMoreOptionsClick(comment: CommentDto?, view: View) {
        // A null comment, or one not owned by the current user, gets the report title.
        val popupTitle = if (comment != null && comment.isCurrentUserComment) R.string.edit_comment else R.string.report_comment
        val popupMenu = PopupMenu(view.context, view)
        popupMenu.menuInflater.inflate(R.menu.comment_more_options, popupMenu.menu)
        // The menu's single edit_comment item is retitled rather than switching between two items.
        val menuItem = popupMenu.menu.findItem(R.id.edit_comment)
        menuItem.title = getString(popupTitle)

        popupMenu.setOnMenuItemClickListener {item: MenuItem? ->
            onMoreOptionSelected(comment,item)
        }
        popupMenu.show()
    }

    override fun onCommentClick(comment: CommentDto?) {
    }


    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Called only in normal mode, since the provider is registered only there.
        menuInflater.inflate(R.menu.menu_comment, menu)
    }

    override fun onPrepareMenu(menu: Menu){
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.action_sort){
            val activity = requireActivity()
            val onSortApplied = { commentAdapter.refresh() }

            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_sort_comments, null)
            val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroupSortOptions)
            val newestId = radioGroup.findViewById<RadioButton>(R.id.radioNewest).id
            val hideIrrelevantCheckBox = view.findViewById<CheckBox>(R.id.checkboxHideIrrelevant)
            // The saved value is the checked RadioButton's view id, with the newest option as the
            // default when nothing is saved.
            val selectedId = preferencesHelper.preferences.getInt("selectedRadioButtonId", newestId)
            val hideIrrelevant = preferencesHelper.preferences.getBoolean("hideIrrelevant", false)
            radioGroup.check(selectedId)
            hideIrrelevantCheckBox.isChecked = hideIrrelevant

            AlertDialog.Builder(activity, R.style.Confirmation_Dialog_Theme)
                .setTitle(R.string.action_sort)
                .setView(view)
                .setPositiveButton(R.string.apply_action) { _, _ ->
                    preferencesHelper.preferences.edit()
                        .putInt("selectedRadioButtonId", radioGroup.checkedRadioButtonId)
                        .putBoolean("hideIrrelevant", hideIrrelevantCheckBox.isChecked)
                        .apply()
                    // Runs after the preferences are written, so the list reloads after the new
                    // sort settings are saved.
                    onSortApplied()
                }
                .create()
                .show()
        }
        // Reports the event as handled only for the sort item, so other items pass on to other
        // handlers.
        return menuItem.itemId == R.id.action_sort
    }

    override fun onMenuClosed(menu: Menu) {
    }
}
