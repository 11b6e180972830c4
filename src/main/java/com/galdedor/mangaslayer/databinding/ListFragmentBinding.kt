/*
 * Inflates the generic list layout, finds every view up front and passes them to the constructor.
 * The class itself does no lookups, and each property stays fixed for the binding's life.
 */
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

class ListFragmentBinding(
    val root: View,
    val loading: ProgressBar,
    val errorText: TextView,
    val retryButton: Button,
    val swipeRefreshLayout: SwipeRefreshLayout,
    val recyclerView: RecyclerView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ListFragmentBinding {
            val v = inflater.inflate(R.layout.list_fragment, parent, attach)
            // Arguments follow constructor order; a missing id passes null into a non-null
            // parameter and fails here, at inflation, rather than on first use.
            return ListFragmentBinding(v, v.findViewById(R.id.loading), v.findViewById(R.id.error_text), v.findViewById(R.id.retry_button),
                v.findViewById(R.id.swipe_refresh_layout), v.findViewById(R.id.recycler_view))
        }
    }
}
