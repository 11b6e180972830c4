package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galdedor.mangaslayer.R

/** View binding for fragment_comment.xml. */
class FragmentCommentBinding(val root: View, val layoutInput: CommentInputLayoutBinding, val commentLocation: View, val commentEpsName: View, val commentEpsTitle: TextView, val layoutComments: CommentListLayoutBinding) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentCommentBinding {
            val view = inflater.inflate(R.layout.fragment_comment, parent, attach)
            return bind(view)
        }

        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        fun bind(view: View) = FragmentCommentBinding(
            view,
            CommentInputLayoutBinding.bind(view.findViewById(R.id.layout_input)),
            view.findViewById(R.id.comment_location),
            view.findViewById(R.id.comment_eps_name),
            view.findViewById(R.id.comment_eps_title),
            CommentListLayoutBinding.bind(view.findViewById(R.id.layout_comments))
        )
    }
}
