/*
 * Binds a settings view that is already inflated. Each view is found once, when the binding is
 * built, through a generic helper that takes the view type from the declared property type.
 */
package com.galdedor.mangaslayer.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.galdedor.mangaslayer.R

/** View binding for activity_settings.xml. */
class ActivitySettingsBinding(val root: View) {
    /**
     * T is inferred from each property's declared type, so no cast is written at the property.
     */
    private fun <T : View> v(id: Int): T = root.findViewById(id)
    val toolbar: Toolbar = v(R.id.toolbar)
    val controllerContainer: FrameLayout = v(R.id.controller_container)
    val container: View = v(R.id.container)
    /**
     * Typed as SwitchCompat, so callers can read and set its checked state directly.
     */
    val switchTheme: SwitchCompat = v(R.id.switchTheme)
    val switchContainer: View = v(R.id.switchContainer)
    val readerSettings: View = v(R.id.readerSettings)
    val imageQuality: View = v(R.id.imageQuality)
    val cacheDeleteContainer: View = v(R.id.cacheDeleteContainer)
    val aboutGroup: View = v(R.id.aboutGroup)
    val share: View = v(R.id.share)
    val support: View = v(R.id.support)
    val general: TextView = v(R.id.general)
    val other: TextView = v(R.id.other)
    val textTheme: TextView = v(R.id.textTheme)
    val textExport: TextView = v(R.id.textExport)
    val textImageQuality: TextView = v(R.id.textImageQuality)
    val textDeleteCache: TextView = v(R.id.textDeleteCache)
    val textCacheSize: TextView = v(R.id.textCacheSize)
    val aboutText: TextView = v(R.id.aboutText)
    val shareText: TextView = v(R.id.shareText)
    val supportText: TextView = v(R.id.supportText)
    val separator1: View = v(R.id.separator1)
    val separator2: View = v(R.id.separator2)
    val separator3: View = v(R.id.separator3)
    val separator4: View = v(R.id.separator4)
    val separator5: View = v(R.id.separator5)
    val separatorSupport: View = v(R.id.separatorSupport)

    companion object {
        // Binds a view the caller has already inflated or set as content; nothing is inflated
        // here.
        fun bind(v: View) = ActivitySettingsBinding(v)
    }
}
