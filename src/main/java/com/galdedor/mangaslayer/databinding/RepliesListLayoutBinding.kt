package com.galdedor.mangaslayer.databinding

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galdedor.mangaslayer.widget.SupportRecyclerView
import com.galdedor.mangaslayer.R

/** View binding for the include replies_list_layout.xml. */
class RepliesListLayoutBinding(val root: View, val supportRecyclerView: SupportRecyclerView, val swipeRefreshLayout: SwipeRefreshLayout) {
    companion object {
        fun bind(view: View) = RepliesListLayoutBinding(
            view,
            view.findViewById(R.id.support_recycler_view),
            view.findViewById(R.id.swipe_refresh_layout)
        )
    }
}
