package com.galdedor.mangaslayer.ui.settings

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.galdedor.mangaslayer.R

const val MODE_LIGHT = 0
const val MODE_DARK = 1

interface Theme

/** An activity that draws itself in a [Theme]; ThemeAnimator calls [applyTheme] on a switch. */
interface ThemedActivity {
    fun getAppTheme(): Theme
    fun applyTheme(appTheme: Theme)
}

/** The app's light or dark look ([MODE_LIGHT] or [MODE_DARK]). */
class AppTheme(val mode: Int) : Theme {
    fun getTextColor(context: Context): Int = Color.parseColor(if (mode == MODE_DARK) "#E0E0E0" else "#212121")

    fun getBackgroundColor(context: Context): Int =
        if (mode == MODE_DARK) Color.parseColor("#212121") else ContextCompat.getColor(context, R.color.white)
}

/** Whether this colour is light enough to need dark text and icons on it. */
fun Int.isLight(): Boolean = ColorUtils.calculateLuminance(this) > 0.5
