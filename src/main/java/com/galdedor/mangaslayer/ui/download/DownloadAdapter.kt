package com.galdedor.mangaslayer.ui.download

import android.view.MenuItem
import base.DownloadRow
import eu.davidea.flexibleadapter.FlexibleAdapter

/** The download queue; row ids are download ids (findViewHolderForItemId). The two screens name the events differently. */
class DownloadAdapter(val listener: Listener) : FlexibleAdapter<DownloadRow>(null, listener, true) {

    override fun getItemId(position: Int) = getItem(position)?.item?.download?.id ?: -1L

    interface Listener {
        /** A row was dropped after a drag. */
        fun onItemsReordered(oldPosition: Int) {}

        fun onQueueUpdated(position: Int) {}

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
