/*
 * Inflates the main drawer layout and binds its navigation view and the included app bar, whose
 * nested binding finds the toolbar inside it.
 */
package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.galdedor.mangaslayer.R
import com.google.android.material.navigation.NavigationView

/** View binding for activity_main.xml (with app_bar_main.xml included as appBarMain). */
class ActivityMainBinding(val root: DrawerLayout) {
    /**
     * Resolves the include by its id, so the toolbar is searched for only within that subtree.
     */
    val appBarMain = AppBarMainBinding(root.findViewById(R.id.app_bar_main))
    val drawerLayout = root
    val navView: NavigationView = root.findViewById(R.id.nav_view)

    companion object {
        // The cast throws ClassCastException unless the layout's root is a DrawerLayout.
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null) as DrawerLayout)
    }
}

class AppBarMainBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
}
