package com.galdedor.mangaslayer.databinding

import android.view.View
import android.widget.TextView
import com.galdedor.mangaslayer.R

/** View binding for the include comment_empty_layout.xml. */
class CommentEmptyLayoutBinding(val root: View, val emptyText: TextView) {
    companion object {
        fun bind(view: View) = CommentEmptyLayoutBinding(
            view,
            view.findViewById(R.id.empty_text)
        )
    }
}
