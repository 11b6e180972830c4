/*
 * Shows one paged list of UserList entries, picking the list or grid layout from the span count.
 * Selection is stored here as adapter positions in selectedItems, but the adapter never writes to
 * it. Long presses, and taps while any position is marked, only report the position to
 * onItemClick, so any change to the selection comes through the array that getSelectedItems
 * returns. A tap with nothing marked opens DetailActivity with the entry's manga id, title and
 * list type.
 */
package adapter

import android.content.Intent
import android.graphics.Color
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.model.user.UserList
import com.galdedor.mangaslayer.ui.detail.DetailActivity
import image.ImageLoader

/**
 * One of the user's lists, a grid or (one column) a list. A long press, or a tap while something is
 * selected, calls onItemClick (selection); a tap otherwise opens the manga.
 */
class UserListAdapter(
    private val layoutManager: GridLayoutManager,
    val listColumnsType: Int
) : PagingDataAdapter<UserList, UserListAdapter.ViewHolder>(DIFF) {

    /**
     * Receives the position of a long-pressed row, or of a row tapped while a selection exists;
     * while it is null, those presses do nothing.
     */
    var onItemClick: ((Int) -> Unit)? = null

    /**
     * Keyed by adapter position rather than by entry, so the marks apply to whatever rows sit at
     * those positions after the list changes.
     */
    private val selectedItems = SparseBooleanArray()
    private var selectedPosition = RecyclerView.NO_POSITION
    private var imageLoader: ImageLoader? = null

    fun getSelectedItems(): SparseBooleanArray? = selectedItems

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * Keeps the entries of the loaded snapshot whose index is marked in selectedItems.
     */
    fun getSelectedEntries(): List<UserList> = snapshot().items.filterIndexed { i, _ -> selectedItems.get(i, false) }

    override fun getItemViewType(position: Int): Int = if (layoutManager.spanCount == 1) LIST else GRID

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The loader is created once, from the first parent's context, and every holder shares it.
        if (imageLoader == null) imageLoader = ImageLoader(parent.context)
        val layout = if (viewType == LIST) R.layout.item_user_list else R.layout.item_user_list_grid
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The selected flag is read at bind time, so a row's highlight only changes when that
        // position is bound again.
        getItem(position)?.let { holder.bind(it, selectedItems.get(position, false)) }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val cover: ImageView = view.findViewById(R.id.user_list_cover)
        private val title: TextView = view.findViewById(R.id.user_list_title)

        fun bind(item: UserList, selected: Boolean) {
            // Falls back to the manga id when the entry has no title.
            title.text = item.title ?: item.mangaId.toString()
            imageLoader?.load(item.poster, cover)
            itemView.setBackgroundColor(if (selected) ContextCompat.getColor(itemView.context, R.color.purple_200) else Color.TRANSPARENT)
            itemView.setOnLongClickListener {
                // Returning true consumes the long press, so the click listener does not fire as
                // well.
                onItemClick?.invoke(bindingAdapterPosition)
                true
            }
            itemView.setOnClickListener {
                // While any position is marked, taps go to onItemClick instead of opening the
                // detail.
                if (selectedItems.size() > 0) onItemClick?.invoke(bindingAdapterPosition)
                else {
                    val context = it.context
                    context.startActivity(
                        Intent(context, DetailActivity::class.java)
                            .putExtra("mangaId", item.mangaId)
                            .putExtra("mangaTitle", item.title)
                            .putExtra("listType", item.type)
                    )
                }
            }
        }
    }

    companion object {
        private const val GRID = 0
        private const val LIST = 1

        private val DIFF = object : DiffUtil.ItemCallback<UserList>() {
            // An entry is identified by manga id and list type together, the same pair that forms
            // the user_list table's primary key.
            override fun areItemsTheSame(oldItem: UserList, newItem: UserList) =
                oldItem.mangaId == newItem.mangaId && oldItem.type == newItem.type

            override fun areContentsTheSame(oldItem: UserList, newItem: UserList) = oldItem == newItem
        }
    }
}
