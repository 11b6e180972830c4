/*
 * Inflates the reader screen into a FrameLayout root and finds its toolbar, menus, page seek bar,
 * chapter controls, page labels and viewer container once, at construction.
 */
package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.ui.reader.ReaderSeekBar

/** View binding for reader_activity.xml. */
class ReaderActivityBinding(val root: FrameLayout) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val readerMenu: View = root.findViewById(R.id.reader_menu)
    val readerMenuBottom: View = root.findViewById(R.id.reader_menu_bottom)
    val header: View = root.findViewById(R.id.header)
    /**
     * ReaderSeekBar is the app's own class, so the layout must declare that class at page_seekbar.
     */
    val pageSeekbar: ReaderSeekBar = root.findViewById(R.id.page_seekbar)
    val leftChapter: View = root.findViewById(R.id.left_chapter)
    val rightChapter: View = root.findViewById(R.id.right_chapter)
    val pleaseWait: View = root.findViewById(R.id.please_wait)
    val pageNumber: TextView = root.findViewById(R.id.page_number)
    val leftPageText: TextView = root.findViewById(R.id.left_page_text)
    val rightPageText: TextView = root.findViewById(R.id.right_page_text)
    val viewerContainer: FrameLayout = root.findViewById(R.id.viewer_container)

    companion object {
        // Inflates without a parent, and the cast throws ClassCastException unless
        // reader_activity's root is a FrameLayout.
        fun inflate(inflater: LayoutInflater) = ReaderActivityBinding(inflater.inflate(R.layout.reader_activity, null) as FrameLayout)
    }
}
