package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.galdedor.mangaslayer.R
import com.google.android.material.tabs.TabLayout

/** View binding for fragment_base_user_list.xml (the my-list tabs). */
class FragmentBaseUserListBinding(val root: View, val tabs: TabLayout, val pager: ViewPager2) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentBaseUserListBinding =
            bind(inflater.inflate(R.layout.fragment_base_user_list, parent, attach))

        fun inflate(inflater: LayoutInflater): FragmentBaseUserListBinding = inflate(inflater, null, false)

        fun bind(view: View) = FragmentBaseUserListBinding(view, view.findViewById(R.id.tabs), view.findViewById(R.id.pager))
    }
}
