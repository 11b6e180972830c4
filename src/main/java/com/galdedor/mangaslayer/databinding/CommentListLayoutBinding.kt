package com.galdedor.mangaslayer.databinding

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galdedor.mangaslayer.widget.SupportRecyclerView
import com.galdedor.mangaslayer.R

/** View binding for the include comment_list_layout.xml. */
class CommentListLayoutBinding(val root: View, val supportRecyclerView: SupportRecyclerView, val supportRefreshLayout: SwipeRefreshLayout, val layoutEmpty: CommentEmptyLayoutBinding) {
    companion object {
        fun bind(view: View) = CommentListLayoutBinding(
            view,
            view.findViewById(R.id.support_recycler_view),
            view.findViewById(R.id.support_refresh_layout),
            CommentEmptyLayoutBinding.bind(view.findViewById(R.id.layout_empty))
        )
    }
}
