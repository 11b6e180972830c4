/*
 * Shows paged Manga items, choosing each row's layout from the grid's current span count: one
 * column inflates the list layout and more columns inflate the grid layout. Each holder fills in
 * the title, chapter, rating, date and genres, loads the cover through Glide with the given
 * headers, and on a tap starts DetailActivity with the manga's id, slug and title. isLatest
 * controls two things: whether the added date shows, and which listType the detail screen
 * receives.
 */
package adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.LazyHeaders
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.model.manga.Manga
import com.galdedor.mangaslayer.ui.detail.DetailActivity

/** The site's manga as a paged grid, or a list when the layout manager has one column; a tap opens the detail. */
class MangaAdapter(
    private val layoutManager: GridLayoutManager,
    private val isLatest: Boolean,
    private val headers: LazyHeaders
) : PagingDataAdapter<Manga, MangaAdapter.MangaViewHolder>(DIFF) {

    /**
     * The span count is read each time a view type is asked for, so rows created after a span
     * change get the other layout.
     */
    override fun getItemViewType(position: Int): Int = if (layoutManager.spanCount == 1) LIST else GRID

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaViewHolder {
        val layout = if (viewType == LIST) R.layout.item_manga_list else R.layout.item_manga_grid
        return MangaViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: MangaViewHolder, position: Int) {
        // getItem gives null for a position Paging has not loaded yet, and such a holder is left
        // as it was.
        getItem(position)?.let { holder.bind(it) }
    }

    inner class MangaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val cover: ImageView = view.findViewById(R.id.manga_cover)
        private val title: TextView = view.findViewById(R.id.manga_title)
        private val chapter: TextView = view.findViewById(R.id.manga_chapter)
        private val rating: TextView = view.findViewById(R.id.manga_rating)
        private val added: TextView = view.findViewById(R.id.manga_added)
        /**
         * Nullable because findViewById returns null when the inflated layout has no genres view.
         */
        private val genres: TextView? = view.findViewById(R.id.manga_genres)

        fun bind(manga: Manga) {
            title.text = manga.title
            chapter.text = manga.latestChapter
            chapter.isVisible = !manga.latestChapter.isNullOrBlank()
            // A missing rating is formatted as 0.0 through the manga_rating string.
            rating.text = itemView.context.getString(R.string.manga_rating, manga.rating ?: 0.0)
            added.text = manga.addedAt
            added.isVisible = isLatest && !manga.addedAt.isNullOrBlank()
            genres?.text = manga.genres.orEmpty().joinToString("، ")
            // imageUrl returns null for a blank poster, and Glide then shows cover_placeholder,
            // which serves as both the placeholder and the error drawable.
            Glide.with(cover).load(headers.imageUrl(manga.poster))
                .placeholder(R.drawable.cover_placeholder)
                .error(R.drawable.cover_placeholder)
                .into(cover)
            itemView.setOnClickListener {
                val context = it.context
                context.startActivity(
                    Intent(context, DetailActivity::class.java)
                        .putExtra("mangaId", manga.id)
                        .putExtra("slug", manga.slug)
                        .putExtra("mangaTitle", manga.title)
                        .putExtra("listType", if (isLatest) "latest" else "manga_list")
                )
            }
        }
    }

    companion object {
        private const val GRID = 0
        private const val LIST = 1

        private val DIFF = object : DiffUtil.ItemCallback<Manga>() {
            // Rows match by id alone; areContentsTheSame uses Manga's equals to decide whether a
            // matched row is redrawn.
            override fun areItemsTheSame(oldItem: Manga, newItem: Manga) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Manga, newItem: Manga) = oldItem == newItem
        }
    }
}
