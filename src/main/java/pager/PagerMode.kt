package pager

import android.graphics.Color
import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import preferences.PreferencesHelper
import viewer.PageListMode

/** Reader modes 4-7: a vertical strip on the theme's background; gaps unless [continuous], taps on the ends scroll ([tapByPage]). */
class PagerMode(
    activity: ReaderActivityV2,
    continuous: Boolean = true,
    tapByPage: Boolean = false,
    paged: Boolean = false,
    preferences: PreferencesHelper
) : PageListMode(
    activity,
    vertical = true,
    rightToLeft = false,
    paged = paged,
    gap = if (continuous) 0 else (16 * activity.resources.displayMetrics.density).toInt(),
    tapByPage = tapByPage
) {
    init {
        recyclerView.setBackgroundColor(
            when (preferences.preferenceStore.getInt("pref_reader_theme_key", 1).get()) {
                0 -> Color.WHITE
                2 -> Color.parseColor("#FF424242")
                else -> Color.BLACK
            }
        )
    }
}
