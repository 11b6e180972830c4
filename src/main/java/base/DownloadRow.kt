/*
 * Wraps a DownloadItem as a draggable FlexibleAdapter item whose holder is a DownloadHolder bound
 * to that item. Equality and hashing both use the download's id, so the adapter treats rows with
 * the same id as one row even when their other data differs. Rows with no item or no download
 * compare equal to each other, since both ids are null.
 */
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

/** A row of the download queue; equal rows hold the same download. */
class DownloadRow(val item: DownloadItem?) : AbstractFlexibleItem<DownloadHolder>() {
    val download get() = item

    init {
        isDraggable = true
    }

    override fun getLayoutRes() = R.layout.download_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) =
        DownloadHolder(view, adapter as DownloadAdapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: DownloadHolder, position: Int, payloads: MutableList<Any>
    ) = holder.bind(item)

    override fun equals(other: Any?) = other is DownloadRow && other.item?.download?.id == item?.download?.id

    override fun hashCode() = item?.download?.id?.hashCode() ?: 0
}
