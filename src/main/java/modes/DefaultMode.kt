package modes

import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import viewer.PageListMode

/** Reader mode 1 (default): pages left to right. */
class DefaultMode(activity: ReaderActivityV2) :
    PageListMode(activity, vertical = false, rightToLeft = false, paged = true)
