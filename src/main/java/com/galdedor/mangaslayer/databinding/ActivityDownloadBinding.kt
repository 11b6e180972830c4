/*
 * Inflates the download layout and finds its list and empty view once, exposing the list under two
 * names.
 */
package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galdedor.mangaslayer.R

/** activity_download.xml; the list is read as recyclerView (V2) and recycler (DownloadController). */
class ActivityDownloadBinding(val root: View, val recyclerView: RecyclerView, val emptyView: View) {
    /**
     * A getter alias, so both names always return the one RecyclerView found at inflation.
     */
    val recycler get() = recyclerView

    companion object {
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_download, null).let {
            ActivityDownloadBinding(it, it.findViewById(R.id.recycler_view), it.findViewById(R.id.empty_view))
        }
    }
}
