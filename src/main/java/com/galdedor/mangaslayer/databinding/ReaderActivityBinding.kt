package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.ui.reader.ReaderSeekBar

/** View binding for reader_activity.xml. */
class ReaderActivityBinding(
    val root: FrameLayout,
    val toolbar: Toolbar,
    val readerMenu: View,
    val readerMenuBottom: View,
    val header: View,
    val pageSeekbar: ReaderSeekBar,
    val leftChapter: View,
    val rightChapter: View,
    val pleaseWait: View,
    val pageNumber: TextView,
    val leftPageText: TextView,
    val rightPageText: TextView,
    val viewerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ReaderActivityBinding {
            val view = inflater.inflate(R.layout.reader_activity, parent, attach)
            return bind(view)
        }

        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        fun bind(view: View) = ReaderActivityBinding(
            view as FrameLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.reader_menu),
            view.findViewById(R.id.reader_menu_bottom),
            view.findViewById(R.id.header),
            view.findViewById(R.id.page_seekbar),
            view.findViewById(R.id.left_chapter),
            view.findViewById(R.id.right_chapter),
            view.findViewById(R.id.please_wait),
            view.findViewById(R.id.page_number),
            view.findViewById(R.id.left_page_text),
            view.findViewById(R.id.right_page_text),
            view.findViewById(R.id.viewer_container)
        )
    }
}
