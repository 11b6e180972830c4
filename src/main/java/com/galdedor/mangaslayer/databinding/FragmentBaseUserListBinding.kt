/*
 * Inflates the user-list container layout and finds its tabs and ViewPager2 once, at construction.
 */
package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.galdedor.mangaslayer.R

/** View binding for fragment_base_user_list.xml. */
class FragmentBaseUserListBinding(val root: View) {
    val tabs: TabLayout = root.findViewById(R.id.tabs)
    val pager: ViewPager2 = root.findViewById(R.id.pager)
    companion object {
        // When attach is false, parent only supplies layout params and the root is not added to
        // it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentBaseUserListBinding(inflater.inflate(R.layout.fragment_base_user_list, parent, attach))
    }
}
