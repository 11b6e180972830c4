package modes

import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import viewer.PageListMode

/** Reader mode 2: pages right to left. */
class RightToLeftMode(activity: ReaderActivityV2) :
    PageListMode(activity, vertical = false, rightToLeft = true, paged = true)
