/*
 * Binds the comment activity, the comment fragment and the replies panel, giving each included
 * layout its own nested binding. Each nested binding searches only inside the view found by its
 * include's id, so both list includes can use support_recycler_view without clashing. Two nested
 * bindings cast their root instead of looking up a child, because that include's root is itself
 * the TextView or the SwipeRefreshLayout.
 */
package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.widget.SupportRecyclerView

/* View bindings of the comment screens; an include's binding takes the include's root. */

class ActivityCommentBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityCommentBinding(inflater.inflate(R.layout.activity_comment, null))
    }
}

class FragmentCommentBinding(val root: View) {
    /**
     * Found in the fragment root; after that, the send, back, counter and input views are searched
     * for only inside layout_input.
     */
    val layoutInput = CommentInputLayoutBinding(root.findViewById(R.id.layout_input))
    val commentLocation: View = root.findViewById(R.id.comment_location)
    val commentEpsName: View = root.findViewById(R.id.comment_eps_name)
    val commentEpsTitle: TextView = root.findViewById(R.id.comment_eps_title)
    val layoutComments = CommentListLayoutBinding(root.findViewById(R.id.layout_comments))

    companion object {
        // With attach false and a parent, the parent supplies layout params but the root is not
        // added to it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentCommentBinding(inflater.inflate(R.layout.fragment_comment, parent, attach))
    }
}

class CommentInputLayoutBinding(val root: View) {
    val btnSend: View = root.findViewById(R.id.btn_send)
    val btnBack: View = root.findViewById(R.id.btn_back)
    val remainingText: TextView = root.findViewById(R.id.remaining_text)
    val commentInput: EditText = root.findViewById(R.id.comment_input)
}

class CommentListLayoutBinding(val root: View) {
    val supportRecyclerView: SupportRecyclerView = root.findViewById(R.id.support_recycler_view)
    val supportRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.support_refresh_layout)
    val layoutEmpty = CommentEmptyLayoutBinding(root.findViewById(R.id.layout_empty))
}

class CommentEmptyLayoutBinding(val root: View) {
    /**
     * Throws ClassCastException unless the layout_empty include's root is a TextView.
     */
    val emptyText = root as TextView
}

/**
 * The replies panel has its own input row and list, found under ids other than the comment
 * fragment's.
 */
class CommentRepliesBinding(val root: View) {
    val replyInputLayout = ReplyInputLayoutBinding(root.findViewById(R.id.reply_input_layout))
    val repliesLayout = RepliesListLayoutBinding(root.findViewById(R.id.replies_layout))

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            CommentRepliesBinding(inflater.inflate(R.layout.comment_replies, parent, attach))
    }
}

class ReplyInputLayoutBinding(val root: View) {
    val sendButton: View = root.findViewById(R.id.send_button)
    val backButton: View = root.findViewById(R.id.back_button)
    val replyInput: EditText = root.findViewById(R.id.reply_input)
}

class RepliesListLayoutBinding(val root: View) {
    val supportRecyclerView: SupportRecyclerView = root.findViewById(R.id.support_recycler_view)
    val swipeRefreshLayout = root as SwipeRefreshLayout // the include's id replaces the root's
}
