package com.galdedor.mangaslayer.ui.download

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.galdedor.mangaslayer.R
import eu.davidea.viewholders.FlexibleViewHolder
import model.DownloadItem

/** A queued chapter: manga and chapter names, saved pages, progress bar, drag handle and menu. */
class DownloadHolder(view: View, private val adapter: DownloadAdapter) : FlexibleViewHolder(view, adapter) {
    private val mangaTitle: TextView = view.findViewById(R.id.manga_title)
    private val chapterTitle: TextView = view.findViewById(R.id.chapter_title)
    private val downloadedPages: TextView = view.findViewById(R.id.download_progress_text)
    private val progressBar: ProgressBar = view.findViewById(R.id.download_progress)
    private val menu: ImageView = view.findViewById(R.id.menu)
    private var download: DownloadItem? = null

    init {
        setDragHandleView(view.findViewById(R.id.reorder))
        menu.setOnClickListener { showPopupMenu(it) }
    }

    fun bind(item: DownloadItem?) {
        download = item
        mangaTitle.text = item?.download?.mangaTitle
        chapterTitle.text = item?.download?.chapterName
        notifyDownloadedPages()
        notifyProgress()
    }

    /** Shows the saved pages out of the chapter's pages. */
    fun notifyDownloadedPages() {
        val item = download ?: return
        val pages = item.pages
        val saved = pages?.count { it.progress == 100 } ?: item.download.progress
        val total = pages?.size ?: item.download.pages
        downloadedPages.text = if (total > 0) "$saved/$total" else ""
    }

    /** Draws the summed page progress out of 100 per page. */
    fun notifyProgress() {
        val item = download ?: return
        val pages = item.pages
        if (pages.isNullOrEmpty()) {
            progressBar.max = 1
            progressBar.progress = 0
            return
        }
        progressBar.max = pages.size * 100
        progressBar.progress = item.progress
    }

    fun updateProgress() = notifyDownloadedPages()

    fun updateStatus() = notifyProgress()

    override fun onItemReleased(position: Int) {
        super.onItemReleased(position)
        adapter.notifyItemReleased(position)
    }

    private fun showPopupMenu(view: View) {
        PopupMenu(view.context, view).apply {
            inflate(R.menu.download_single)
            setOnMenuItemClickListener { menuItem ->
                adapter.notifyItemMenuClick(bindingAdapterPosition, menuItem)
                true
            }
            show()
        }
    }
}
