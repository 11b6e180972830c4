/*
 * Holds detail-screen views that the caller has already found; unlike the inflate-based bindings,
 * it does no lookups itself.
 */
package com.galdedor.mangaslayer.databinding

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class ActivityDetailBinding(
    @JvmField val root: CoordinatorLayout,
    @JvmField val pager: ViewPager,
    @JvmField val tabs: TabLayout,
    @JvmField val toolbar: Toolbar
)
