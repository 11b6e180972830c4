package modes

import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import viewer.PageListMode

/** Reader mode 3: a vertical list of pages, one page a screen, scrolled downwards. */
class VerticalMode(activity: ReaderActivityV2) :
    PageListMode(activity, vertical = true, rightToLeft = false, paged = true)
