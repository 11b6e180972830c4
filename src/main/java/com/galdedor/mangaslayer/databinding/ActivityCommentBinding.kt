package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.galdedor.mangaslayer.R

/** View binding for activity_comment.xml. */
class ActivityCommentBinding(val root: View, val toolbar: Toolbar) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityCommentBinding {
            val view = inflater.inflate(R.layout.activity_comment, parent, attach)
            return bind(view)
        }

        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        fun bind(view: View) = ActivityCommentBinding(
            view,
            view.findViewById(R.id.toolbar)
        )
    }
}
