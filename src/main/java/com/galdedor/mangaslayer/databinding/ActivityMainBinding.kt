package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import com.galdedor.mangaslayer.R
import com.google.android.material.navigation.NavigationView

/** View binding for activity_main.xml. */
class ActivityMainBinding(
    val root: DrawerLayout,
    val appBarMain: AppBarMainBinding,
    val drawerLayout: DrawerLayout,
    val navView: NavigationView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityMainBinding {
            val view = inflater.inflate(R.layout.activity_main, parent, attach)
            return bind(view)
        }

        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        fun bind(view: View): ActivityMainBinding {
            val root = view as DrawerLayout
            return ActivityMainBinding(
                root,
                AppBarMainBinding.bind(view.findViewById(R.id.app_bar_main)),
                root,
                view.findViewById(R.id.nav_view)
            )
        }
    }
}
