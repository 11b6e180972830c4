package base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.ui.download.DownloadAdapter
import com.galdedor.mangaslayer.ui.download.DownloadHolder
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import model.DownloadItem

/**
 * One row of the download queue (the DownloadController calls it DownloadViewItem). Rows are equal
 * when they hold the same chapter.
 */
class DownloadRow(val item: DownloadItem?) : AbstractFlexibleItem<DownloadHolder>() {
    val download: DownloadItem? get() = item

    init {
        isDraggable = true
    }

    override fun getLayoutRes(): Int = R.layout.download_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): DownloadHolder =
        DownloadHolder(view, adapter as DownloadAdapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: DownloadHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    override fun equals(other: Any?): Boolean =
        other is DownloadRow && other.item?.download?.chapterId == item?.download?.chapterId

    override fun hashCode(): Int = item?.download?.chapterId?.hashCode() ?: 0
}
