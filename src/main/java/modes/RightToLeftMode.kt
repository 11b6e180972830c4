package modes

import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import viewer.PageListMode

/** Reader mode 2: one page a screen, turned from right to left (the next page is on the left). */
class RightToLeftMode(activity: ReaderActivityV2) :
    PageListMode(activity, vertical = false, rightToLeft = true, paged = true)
