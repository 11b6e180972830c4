package com.galdedor.mangaslayer.ui.comment

import android.app.AlertDialog
import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.paging.LoadState
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.model.comment.CommentDto
import com.galdedor.mangaslayer.widget.SupportRecyclerView
import exception.CodeErrorException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import utils.toast

/*
 * The work of the two comment screens: loading the lists, posting, replying, editing, reporting
 * and deleting through MangaViewModel.
 */

/** Child of a comment row's ViewFlipper that shows the deletion in progress. */
private const val FLIPPER_PROGRESS = 1

/**
 * The notification path: shows the notified comment (followed by the reply the notification
 * names), scrolls to it and, for a vote on a reply, opens the comment's replies once.
 */
suspend fun CommentFragment.sendNotificationComment(commentId: String?, isReplyLikeDislikeMode: Boolean?, replyId: String?) {
    watchCommentList()
    scrollToComment(commentId, openReplies = isReplyLikeDislikeMode == true)
    // Coming back from the replies screen rebuilds this view; the replies are not opened again.
    activity?.intent?.putExtra("is_reply_like_dislike", false)
    viewModel.notifiedComment(commentId, replyId).collectLatest { commentAdapter.submitData(it) }
}

/** The manga's paged comments, in the saved sort order. */
suspend fun CommentFragment.loadComments(mangaId: Int?) {
    watchCommentList()
    viewModel.comments(mangaId).collectLatest { commentAdapter.submitData(it) }
}

/** Keeps the pull-to-refresh spinner and the empty view in step with the list's loading. */
private fun CommentFragment.watchCommentList() {
    val list = binding.layoutComments
    val context = requireContext()
    commentAdapter.addLoadStateListener { loadState ->
        val refresh = loadState.refresh
        list.supportRefreshLayout.isRefreshing = refresh is LoadState.Loading
        if (refresh is LoadState.NotLoading && commentAdapter.itemCount > 0) {
            list.supportRefreshLayout.visibility = View.VISIBLE
            list.layoutEmpty.root.visibility = View.GONE
        }
        if (refresh is LoadState.Error) context.toast(R.string.comments_load_error)
    }
}

fun sendComment(fragment: CommentFragment, mangaId: Int?) {
    val input = fragment.binding.layoutInput.commentInput
    val text = input.text?.toString()?.trim()
    if (text.isNullOrEmpty() || fragment.isSending) return
    val context = fragment.requireContext()
    if (fragment.isTokenExpired()) {
        context.toast(R.string.unauthorized_message)
        return
    }
    val mangaTitle = fragment.activity?.intent?.getStringExtra("mangaTitle")
    fragment.isSending = true
    fragment.viewLifecycleOwner.lifecycleScope.launch {
        try {
            fragment.viewModel.addComment(mangaId, mangaTitle, text)
            input.text?.clear()
        } catch (e: Exception) {
            context.showError(e)
        } finally {
            fragment.isSending = false
        }
    }
}

fun deleteComment(fragment: CommentFragment, comment: CommentDto?, flipper: ViewFlipper?, dialog: AlertDialog) {
    dialog.dismiss()
    val id = comment?._id ?: return
    val context = fragment.requireContext()
    if (fragment.isTokenExpired()) {
        context.toast(R.string.unauthorized_message)
        return
    }
    flipper?.displayedChild = FLIPPER_PROGRESS
    fragment.viewLifecycleOwner.lifecycleScope.launch {
        try {
            fragment.viewModel.deleteComment(id)
        } catch (e: Exception) {
            flipper?.displayedChild = 0
            context.showError(e)
        }
    }
}

/** The "edit" item edits the user's own comment; on another user's comment it reports it. */
fun CommentFragment.onMoreOptionSelected(comment: CommentDto?, item: MenuItem?): Boolean {
    if (item?.itemId != R.id.edit_comment || comment == null) return false
    if (comment.isCurrentUserComment) {
        showEditDialog(comment, this::isTokenExpired) { id, text -> viewModel.editComment(id, text) }
    } else {
        askReportReason(requireContext()) { reason -> reportComment(comment._id, comment.userId, reason) }
    }
    return true
}

/** The comment followed by its replies. */
suspend fun fetchComment(commentId: String?, fragment: CommentRepliesFragment) {
    fragment.viewModel.replies(commentId).collectLatest { fragment.commentAdapter.submitData(it) }
}

/** Loads the replies of comment id into the list's screen; refresh starts again from the top. */
suspend fun fetchReplies(id: String?, refresh: Boolean, recyclerView: SupportRecyclerView) {
    val fragment = recyclerView.findFragment<CommentRepliesFragment>()
    if (refresh) recyclerView.scrollToPosition(0)
    fetchComment(id, fragment)
}

fun submitReply(fragment: CommentRepliesFragment, mangaId: Int?, commentId: String?, commentOwnerId: String?, mangaTitle: String?) {
    val inputLayout = fragment.binding?.replyInputLayout ?: return
    val text = inputLayout.replyInput.text?.toString()?.trim()
    if (text.isNullOrEmpty() || commentId == null) return
    val context = fragment.requireContext()
    if (fragment.isTokenExpired()) {
        context.toast(R.string.unauthorized_message)
        return
    }
    // The server tells commentOwnerId about the reply; the button waits for the answer.
    inputLayout.sendButton.isEnabled = false
    fragment.viewLifecycleOwner.lifecycleScope.launch {
        try {
            fragment.viewModel.addComment(mangaId, mangaTitle, text, parentId = commentId)
            inputLayout.replyInput.text?.clear()
        } catch (e: Exception) {
            context.showError(e)
        } finally {
            inputLayout.sendButton.isEnabled = true
        }
    }
}

/** Deletes a reply, or the comment itself (the list's first row), after which the screen goes back. */
fun deleteReply(fragment: CommentRepliesFragment, comment: CommentDto?, viewSwitcher: ViewFlipper?, currentUserId: String?, dialog: AlertDialog) {
    dialog.dismiss()
    val id = comment?._id ?: return
    val context = fragment.requireContext()
    if (fragment.isTokenExpired()) {
        context.toast(R.string.unauthorized_message)
        return
    }
    viewSwitcher?.displayedChild = FLIPPER_PROGRESS
    fragment.viewLifecycleOwner.lifecycleScope.launch {
        try {
            fragment.viewModel.deleteComment(id)
            if (comment.parentId == null) fragment.findNavController().navigateUp()
        } catch (e: Exception) {
            viewSwitcher?.displayedChild = 0
            context.showError(e)
        }
    }
}

/** A tap on a reply shows its whole text, or folds it again. */
suspend fun openComment(fragment: CommentRepliesFragment, comment: CommentDto?) {
    fragment.commentAdapter.toggleExpanded(comment)
}

/** The "edit" item edits the user's own reply; otherwise menuActions sends a report with the reason asked for. */
fun CommentRepliesFragment.handleCommentMenuItem(item: MenuItem, menuActions: (String?) -> Unit, comment: CommentDto?): Boolean {
    if (item.itemId != R.id.edit_comment) return false
    if (comment != null && comment.isCurrentUserComment) {
        showEditDialog(comment, this::isTokenExpired) { id, text -> viewModel.editComment(id, text) }
    } else {
        askReportReason(requireContext(), menuActions)
    }
    return true
}

/** A dialog with the comment's text; saving sends the edited text. */
private fun Fragment.showEditDialog(comment: CommentDto, isTokenExpired: () -> Boolean, edit: suspend (String, String) -> Unit) {
    val id = comment._id ?: return
    val context = requireContext()
    val input = EditText(context).apply { setText(comment.text) }
    AlertDialog.Builder(context, R.style.Confirmation_Dialog_Theme)
        .setTitle(R.string.edit_comment)
        .setView(input)
        .setNegativeButton(R.string.action_cancel, null)
        .setPositiveButton(R.string.save_action) { _, _ ->
            val text = input.text?.toString()?.trim()
            if (text.isNullOrEmpty()) return@setPositiveButton
            if (isTokenExpired()) {
                context.toast(R.string.unauthorized_message)
                return@setPositiveButton
            }
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    edit(id, text)
                } catch (e: Exception) {
                    context.showError(e)
                }
            }
        }
        .show()
}

/** Asks why a comment is reported; sending hands the reason on. */
private fun askReportReason(context: Context, send: (String?) -> Unit) {
    val input = EditText(context).apply { setHint(R.string.report_reason_hint) }
    AlertDialog.Builder(context, R.style.Confirmation_Dialog_Theme)
        .setTitle(R.string.report_comment)
        .setView(input)
        .setNegativeButton(R.string.action_cancel, null)
        .setPositiveButton(R.string.report_action) { _, _ -> send(input.text?.toString()?.trim()) }
        .show()
}

private fun Context.showError(e: Exception) {
    // The screen was left while the request ran.
    if (e is CancellationException) return
    if (e is CodeErrorException) toast(getString(R.string.comment_request_failed, e.message))
    else toast(R.string.unknown_error_occurred)
}
