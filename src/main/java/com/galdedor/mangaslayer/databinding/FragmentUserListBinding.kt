/*
 * Inflates one user-list page and finds its RecyclerView and SwipeRefreshLayout once, at
 * construction.
 */
package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galdedor.mangaslayer.R

/** View binding for fragment_user_list.xml. */
class FragmentUserListBinding(val root: View) {
    val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    companion object {
        // When attach is false, parent only supplies layout params and the root is not added to
        // it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentUserListBinding(inflater.inflate(R.layout.fragment_user_list, parent, attach))
    }
}
