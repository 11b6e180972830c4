package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galdedor.mangaslayer.R

/** View binding for list_fragment.xml (the manga lists). */
class ListFragmentBinding(
    val root: View,
    val loading: ProgressBar,
    val errorText: TextView,
    val retryButton: Button,
    val swipeRefreshLayout: SwipeRefreshLayout,
    val recyclerView: RecyclerView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ListFragmentBinding =
            bind(inflater.inflate(R.layout.list_fragment, parent, attach))

        fun inflate(inflater: LayoutInflater): ListFragmentBinding = inflate(inflater, null, false)

        fun bind(view: View) = ListFragmentBinding(
            view,
            view.findViewById(R.id.loading),
            view.findViewById(R.id.error_text),
            view.findViewById(R.id.retry_button),
            view.findViewById(R.id.swipe_refresh_layout),
            view.findViewById(R.id.recycler_view)
        )
    }
}
