package com.galdedor.mangaslayer.ui.download

import android.view.MenuItem
import base.DownloadRow
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * The download queue list. Row ids are the chapter ids, so a screen finds a chapter's holder with
 * findViewHolderForItemId(chapterId). Rows are dragged by their handle.
 */
class DownloadAdapter(val listener: Listener) : FlexibleAdapter<DownloadRow>(null, listener, true) {

    override fun getItemId(position: Int): Long = getItem(position)?.item?.download?.chapterId ?: -1L

    /** Drag and item menu events; DownloadActivityV2 and DownloadController use different names. */
    interface Listener {
        /** A row was dropped after a drag. */
        fun onItemsReordered(oldPosition: Int) {}

        fun onQueueUpdated(position: Int) {}

        /** An item of a row's menu was clicked. */
        fun onItemMenuClick(position: Int, item: MenuItem) {}

        fun onItemMenuClicked(position: Int, menuItem: MenuItem) {}
    }

    fun notifyItemReleased(position: Int) {
        listener.onItemsReordered(position)
        listener.onQueueUpdated(position)
    }

    fun notifyItemMenuClick(position: Int, item: MenuItem) {
        listener.onItemMenuClick(position, item)
        listener.onItemMenuClicked(position, item)
    }
}
