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
import com.galdedor.mangaslayer.ui.manga.MangaViewModel
import com.galdedor.mangaslayer.widget.SupportRecyclerView
import exception.CodeErrorException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import utils.toast

/* The work of the two comment screens, done through MangaViewModel. */

/** The notified comment (then the reply it names), scrolled to; a vote on a reply opens the comment's replies once. */
suspend fun CommentFragment.sendNotificationComment(commentId: String?, isReplyLikeDislikeMode: Boolean?, replyId: String?) {
    watchCommentList()
    scrollToComment(commentId, openReplies = isReplyLikeDislikeMode == true)
    activity?.intent?.putExtra("is_reply_like_dislike", false)
    viewModel.notifiedComment(commentId, replyId).collectLatest { commentAdapter.submitData(it) }
}

suspend fun CommentFragment.loadComments(mangaId: Int?) {
    watchCommentList()
    viewModel.comments(mangaId).collectLatest { commentAdapter.submitData(it) }
}

/** Keeps the refresh spinner and the empty view in step with the list's loading. */
private fun CommentFragment.watchCommentList() {
    val list = binding.layoutComments
    val context = requireContext()
    commentAdapter.addLoadStateListener { state ->
        val refresh = state.refresh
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
    if (text.isNullOrEmpty() || fragment.isSending || !fragment.signedIn(fragment.isTokenExpired())) return
    val mangaTitle = fragment.activity?.intent?.getStringExtra("mangaTitle")
    fragment.isSending = true
    fragment.launchRequest(done = { fragment.isSending = false }) {
        fragment.viewModel.addComment(mangaId, mangaTitle, text)
        input.text?.clear()
    }
}

fun deleteComment(fragment: CommentFragment, comment: CommentDto?, flipper: ViewFlipper?, dialog: AlertDialog) {
    dialog.dismiss()
    val id = comment?._id ?: return
    if (!fragment.signedIn(fragment.isTokenExpired())) return
    flipper?.displayedChild = 1 // the row's progress
    fragment.launchRequest(onError = { flipper?.displayedChild = 0 }) { fragment.viewModel.deleteComment(id) }
}

/** The "edit" item edits the user's own comment; on another user's comment it reports it. */
fun CommentFragment.onMoreOptionSelected(comment: CommentDto?, item: MenuItem?): Boolean {
    if (item?.itemId != R.id.edit_comment || comment == null) return false
    if (comment.isCurrentUserComment) showEditDialog(comment, viewModel, ::isTokenExpired)
    else askReportReason(requireContext()) { reason -> reportComment(comment._id, comment.userId, reason) }
    return true
}

/** The comment followed by its replies. */
suspend fun fetchComment(commentId: String?, fragment: CommentRepliesFragment) {
    fragment.viewModel.replies(commentId).collectLatest { fragment.commentAdapter.submitData(it) }
}

suspend fun fetchReplies(id: String?, refresh: Boolean, recyclerView: SupportRecyclerView) {
    if (refresh) recyclerView.scrollToPosition(0)
    fetchComment(id, recyclerView.findFragment())
}

/** The server tells the comment's owner (commentOwnerId) about the reply. */
fun submitReply(fragment: CommentRepliesFragment, mangaId: Int?, commentId: String?, commentOwnerId: String?, mangaTitle: String?) {
    val input = fragment.binding?.replyInputLayout ?: return
    val text = input.replyInput.text?.toString()?.trim()
    if (text.isNullOrEmpty() || commentId == null || !fragment.signedIn(fragment.isTokenExpired())) return
    input.sendButton.isEnabled = false
    fragment.launchRequest(done = { input.sendButton.isEnabled = true }) {
        fragment.viewModel.addComment(mangaId, mangaTitle, text, parentId = commentId)
        input.replyInput.text?.clear()
    }
}

/** Deletes a reply, or the comment itself (the first row), after which the screen goes back. */
fun deleteReply(fragment: CommentRepliesFragment, comment: CommentDto?, flipper: ViewFlipper?, commentOwnerId: String?, dialog: AlertDialog) {
    dialog.dismiss()
    val id = comment?._id ?: return
    if (!fragment.signedIn(fragment.isTokenExpired())) return
    flipper?.displayedChild = 1
    fragment.launchRequest(onError = { flipper?.displayedChild = 0 }) {
        fragment.viewModel.deleteComment(id)
        if (comment.parentId == null) fragment.findNavController().navigateUp()
    }
}

/** A tap on a reply shows its whole text, or folds it again. */
suspend fun openComment(fragment: CommentRepliesFragment, comment: CommentDto?) {
    fragment.commentAdapter.toggleExpanded(comment)
}

/** The "edit" item edits the user's own reply; otherwise report sends it with the reason asked for. */
fun CommentRepliesFragment.handleCommentMenuItem(item: MenuItem, report: (String?) -> Unit, comment: CommentDto?): Boolean {
    if (item.itemId != R.id.edit_comment) return false
    if (comment != null && comment.isCurrentUserComment) showEditDialog(comment, viewModel, ::isTokenExpired)
    else askReportReason(requireContext(), report)
    return true
}

private fun Fragment.signedIn(expired: Boolean): Boolean {
    if (expired) requireContext().toast(R.string.unauthorized_message)
    return !expired
}

/** Runs a request on the view's scope; a failure runs onError and is shown. */
private fun Fragment.launchRequest(onError: () -> Unit = {}, done: () -> Unit = {}, block: suspend () -> Unit) {
    val context = requireContext()
    viewLifecycleOwner.lifecycleScope.launch {
        try {
            block()
        } catch (e: Exception) {
            onError()
            // CancellationException: the screen was left while the request ran.
            if (e is CodeErrorException) context.toast(context.getString(R.string.comment_request_failed, e.message))
            else if (e !is CancellationException) context.toast(R.string.unknown_error_occurred)
        } finally {
            done()
        }
    }
}

private fun Fragment.showEditDialog(comment: CommentDto, viewModel: MangaViewModel, isTokenExpired: () -> Boolean) {
    val id = comment._id ?: return
    val input = EditText(requireContext()).apply { setText(comment.text) }
    AlertDialog.Builder(requireContext(), R.style.Confirmation_Dialog_Theme)
        .setTitle(R.string.edit_comment)
        .setView(input)
        .setNegativeButton(R.string.action_cancel, null)
        .setPositiveButton(R.string.save_action) { _, _ ->
            val text = input.text?.toString()?.trim()
            if (!text.isNullOrEmpty() && signedIn(isTokenExpired())) launchRequest { viewModel.editComment(id, text) }
        }
        .show()
}

private fun askReportReason(context: Context, send: (String?) -> Unit) {
    val input = EditText(context).apply { setHint(R.string.report_reason_hint) }
    AlertDialog.Builder(context, R.style.Confirmation_Dialog_Theme)
        .setTitle(R.string.report_comment)
        .setView(input)
        .setNegativeButton(R.string.action_cancel, null)
        .setPositiveButton(R.string.report_action) { _, _ -> send(input.text?.toString()?.trim()) }
        .show()
}
