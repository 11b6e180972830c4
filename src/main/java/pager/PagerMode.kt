package pager

import android.graphics.Color
import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import preferences.PreferencesHelper
import viewer.PageListMode

/**
 * Reader modes 4-7: the pages in one vertical strip (webtoon style), on the reader theme's
 * background ("pref_reader_theme_key").
 * - [continuous] (default true): pages follow each other with no gap; false leaves a gap between pages.
 * - [tapByPage]: a tap on the top or bottom third of the screen scrolls a screen up or down.
 * - [paged]: the strip snaps to one page at a time.
 * Mode 4 = PagerMode() webtoon, 5 = (false) strip with gaps, 6 = (true, true) webtoon with tap
 * scrolling, 7 = (true, true, true) the same snapping page by page.
 */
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
