package modes

import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import viewer.PageListMode

/** Reader mode 3: pages top to bottom. */
class VerticalMode(activity: ReaderActivityV2) :
    PageListMode(activity, vertical = true, rightToLeft = false, paged = true)
