package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.galdedor.mangaslayer.R

/** View binding for app_bar_main.xml. */
class AppBarMainBinding(val root: CoordinatorLayout, val toolbar: Toolbar) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): AppBarMainBinding {
            val view = inflater.inflate(R.layout.app_bar_main, parent, attach)
            return bind(view)
        }

        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        fun bind(view: View) = AppBarMainBinding(view as CoordinatorLayout, view.findViewById(R.id.toolbar))
    }
}
