package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galdedor.mangaslayer.R

/** View binding for fragment_user_list.xml (one of the user's lists). */
class FragmentUserListBinding(val root: View, val swipeRefresh: SwipeRefreshLayout, val recyclerView: RecyclerView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentUserListBinding =
            bind(inflater.inflate(R.layout.fragment_user_list, parent, attach))

        fun inflate(inflater: LayoutInflater): FragmentUserListBinding = inflate(inflater, null, false)

        fun bind(view: View) = FragmentUserListBinding(view, view.findViewById(R.id.swipe_refresh), view.findViewById(R.id.recycler_view))
    }
}
