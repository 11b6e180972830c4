package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.galdedor.mangaslayer.R

/** View binding for activity_settings.xml. */
class ActivitySettingsBinding(
    val root: CoordinatorLayout,
    val toolbar: Toolbar,
    val controllerContainer: FrameLayout,
    val container: View,
    val switchTheme: SwitchCompat,
    val switchContainer: View,
    val readerSettings: View,
    val imageQuality: View,
    val cacheDeleteContainer: View,
    val aboutGroup: View,
    val share: View,
    val support: View,
    val general: TextView,
    val other: TextView,
    val textTheme: TextView,
    val textExport: TextView,
    val textImageQuality: TextView,
    val textDeleteCache: TextView,
    val textCacheSize: TextView,
    val aboutText: TextView,
    val shareText: TextView,
    val supportText: TextView,
    val separator1: View,
    val separator2: View,
    val separator3: View,
    val separator4: View,
    val separator5: View,
    val separatorSupport: View
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivitySettingsBinding {
            val view = inflater.inflate(R.layout.activity_settings, parent, attach)
            return bind(view)
        }

        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        fun bind(v: View) = ActivitySettingsBinding(
            v as CoordinatorLayout,
            v.findViewById(R.id.toolbar),
            v.findViewById(R.id.controller_container),
            v.findViewById(R.id.container),
            v.findViewById(R.id.switchTheme),
            v.findViewById(R.id.switchContainer),
            v.findViewById(R.id.readerSettings),
            v.findViewById(R.id.imageQuality),
            v.findViewById(R.id.cacheDeleteContainer),
            v.findViewById(R.id.aboutGroup),
            v.findViewById(R.id.share),
            v.findViewById(R.id.support),
            v.findViewById(R.id.general),
            v.findViewById(R.id.other),
            v.findViewById(R.id.textTheme),
            v.findViewById(R.id.textExport),
            v.findViewById(R.id.textImageQuality),
            v.findViewById(R.id.textDeleteCache),
            v.findViewById(R.id.textCacheSize),
            v.findViewById(R.id.aboutText),
            v.findViewById(R.id.shareText),
            v.findViewById(R.id.supportText),
            v.findViewById(R.id.separator1),
            v.findViewById(R.id.separator2),
            v.findViewById(R.id.separator3),
            v.findViewById(R.id.separator4),
            v.findViewById(R.id.separator5),
            v.findViewById(R.id.separatorSupport)
        )
    }
}
