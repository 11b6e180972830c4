/*
 * Shows one download row and keeps it current: bind stores the item and fills the titles, and
 * notifyDownloadedPages and notifyProgress can be called again as pages arrive. Menu clicks and
 * drag releases go back through the adapter, which calls both listener names.
 */
package com.galdedor.mangaslayer.ui.download

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.galdedor.mangaslayer.R
import eu.davidea.viewholders.FlexibleViewHolder
import model.DownloadItem

/** A queued chapter: manga and chapter names, saved pages, progress, drag handle and menu. */
class DownloadHolder(view: View, private val adapter: DownloadAdapter) : FlexibleViewHolder(view, adapter) {
    private val mangaTitle: TextView = view.findViewById(R.id.manga_title)
    private val chapterTitle: TextView = view.findViewById(R.id.chapter_title)
    private val downloadedPages: TextView = view.findViewById(R.id.download_progress_text)
    private val progressBar: ProgressBar = view.findViewById(R.id.download_progress)
    private var download: DownloadItem? = null

    init {
        setDragHandleView(view.findViewById(R.id.reorder))
        view.findViewById<View>(R.id.menu).setOnClickListener {
            PopupMenu(it.context, it).apply {
                inflate(R.menu.download_single)
                // The position is read at click time, so a row moved since bind reports where it
                // is now.
                setOnMenuItemClickListener { menuItem -> adapter.notifyItemMenuClick(bindingAdapterPosition, menuItem); true }
            }.show()
        }
    }

    fun bind(item: DownloadItem?) {
        download = item
        mangaTitle.text = item?.download?.mangaTitle
        chapterTitle.text = item?.download?.chapterName
        notifyDownloadedPages()
        notifyProgress()
    }

    fun notifyDownloadedPages() {
        val item = download ?: return
        // Page objects exist only while this process downloads the chapter; otherwise the row's
        // stored counts are shown.
        val saved = item.pages?.count { it.progress == 100 } ?: item.download.progress
        val total = item.pages?.size ?: item.download.pages
        // With no known page count the text is left empty rather than "0/0".
        downloadedPages.text = if (total > 0) "$saved/$total" else ""
    }

    /** The summed page progress, out of 100 a page. */
    fun notifyProgress() {
        val pages = download?.pages.orEmpty()
        // Twelve pages give a max of 1200; with no pages the max stays 1.
        progressBar.max = maxOf(pages.size * 100, 1)
        progressBar.progress = if (pages.isEmpty()) 0 else download!!.progress
    }

    override fun onItemReleased(position: Int) {
        super.onItemReleased(position)
        adapter.notifyItemReleased(position)
    }
}
