package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.galdedor.mangaslayer.R

/**
 * View binding for activity_download.xml. The list is recycler_view, read as recyclerView
 * (DownloadActivityV2) and as recycler (DownloadController); emptyView is the included empty view.
 */
class ActivityDownloadBinding(
    val root: LinearLayout,
    val toolbar: Toolbar,
    val recyclerView: RecyclerView,
    val emptyView: View
) {
    val recycler: RecyclerView get() = recyclerView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityDownloadBinding =
            bind(inflater.inflate(R.layout.activity_download, parent, attachToParent))

        fun inflate(inflater: LayoutInflater): ActivityDownloadBinding = inflate(inflater, null, false)

        fun bind(view: View): ActivityDownloadBinding = ActivityDownloadBinding(
            view as LinearLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.recycler_view),
            view.findViewById(R.id.empty_view)
        )
    }
}
