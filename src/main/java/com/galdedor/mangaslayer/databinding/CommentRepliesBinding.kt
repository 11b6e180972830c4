package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galdedor.mangaslayer.R

/** View binding for comment_replies.xml. */
class CommentRepliesBinding(val root: View, val replyInputLayout: ReplyInputLayoutBinding, val repliesLayout: RepliesListLayoutBinding) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): CommentRepliesBinding {
            val view = inflater.inflate(R.layout.comment_replies, parent, attach)
            return bind(view)
        }

        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        fun bind(view: View) = CommentRepliesBinding(
            view,
            ReplyInputLayoutBinding.bind(view.findViewById(R.id.reply_input_layout)),
            RepliesListLayoutBinding.bind(view.findViewById(R.id.replies_layout))
        )
    }
}
