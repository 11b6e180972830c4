/*
 * Shows the chapters of the detail that the activity's shared DetailViewModel publishes. The first
 * detail to arrive starts a single chapter load, from downloads when the intent's listType is
 * "downloads". Each chaptersFlow result then fills the list, the count and the error text. Marks
 * are "mangaId-chapterId" entities sent to the view model for one chapter or for all of them.
 * onResume reloads the chapters so marks made in the reader appear. Opening a chapter reads the
 * tracked pages and passes every chapter to the reader as JSON.
 */
package l4

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.database.entity.MarkedChapterEntity
import com.galdedor.mangaslayer.data.download.DownloadManager
import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import com.galdedor.mangaslayer.domain.model.remote.chapter.MangaChapter
import com.galdedor.mangaslayer.ui.detail.DetailViewModel
import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import kotlinx.coroutines.launch
import utils.toJson
import utils.toast
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** The chapters tab: tap to read; long press to download or mark/unmark; mark or unmark all. */
class ChaptersFragment : Fragment() {
    /**
     * Scoped to the activity, so the detail that the details tab publishes reaches this tab too.
     */
    private val viewModel by activityViewModels<DetailViewModel>()
    private val chapterAdapter = ChapterAdapter()
    /**
     * Stays null until a detail is published, and every action that needs the manga id is a no-op
     * before then.
     */
    private var detail: MangaDetail? = null
    /**
     * Holds the last successful list, which mark all, unmark all and the reader's chapter list all
     * use.
     */
    private var chapters: List<MangaChapter> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chapters, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val downloaded = requireActivity().intent.extras?.getString("listType") == "downloads"
        view.findViewById<RecyclerView>(R.id.chapters_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = chapterAdapter
        }
        // For manga 12 with chapters 5 and 6, this marks "12-5" and "12-6".
        view.findViewById<Button>(R.id.chapters_mark_all).setOnClickListener {
            detail?.let { d -> viewModel.markAllChapters(chapters.map { mark(d, it) }, d._id, d.title.orEmpty()) }
        }
        view.findViewById<Button>(R.id.chapters_unmark_all).setOnClickListener {
            // Deletes by the same "mangaId-chapterId" ids that mark builds.
            detail?.let { d -> viewModel.deleteMangaMarks(chapters.map { mark(d, it).id }, d._id, d.title.orEmpty()) }
        }

        // The chapters are requested only when this fragment has no detail yet and the flow holds
        // no result, so a recreated view or a later detail update doesn't load them again.
        viewModel.getMangaDetailLiveData().observe(viewLifecycleOwner) { d ->
            val first = detail == null && viewModel.chaptersFlow.value == null
            detail = d
            if (first) viewModel.getMangaChapters(d._id, d.title.orEmpty(), downLoaded = downloaded)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // A null result means the load is still running, so the spinner shows only while the
            // result is null.
            viewModel.chaptersFlow.collect { result ->
                view.findViewById<View>(R.id.chapters_loading).isVisible = result == null
                val error = view.findViewById<TextView>(R.id.chapters_error)
                // filterIsInstance drops any element that isn't a MangaChapter, so the count
                // reflects chapters alone.
                result?.onSuccess { list ->
                    chapters = list.filterIsInstance<MangaChapter>()
                    chapterAdapter.submitList(chapters)
                    error.isVisible = chapters.isEmpty()
                    // The text is set on every success so an earlier failure message is replaced.
                    error.setText(R.string.manga_no_chapters)
                    view.findViewById<TextView>(R.id.chapters_count).text = getString(R.string.manga_chapters_count, chapters.size)
                }?.onFailure {
                    error.isVisible = true
                    // Falls back to the generic load error when the exception has no message.
                    error.text = it.message ?: getString(R.string.manga_load_error)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from the reader: reread the marks.
        val d = detail ?: return
        // Reloads only after a successful load, so a pending or failed load is left as it is.
        if (viewModel.chaptersFlow.value?.isSuccess == true) lifecycleScope.launch { viewModel.loadChapters(d._id, d.title) }
    }

    private fun mark(detail: MangaDetail, chapter: MangaChapter) = MarkedChapterEntity("${detail._id}-${chapter.id}")

    private fun openReader(chapter: MangaChapter) {
        val d = detail ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            // A track keeps the last page read (1-based); the reader resumes at its index.
            val pages = Injekt.get<UserDatabase>().userListDao().getChapterTracks(d._id.toString()).associate { it.chapterId to it.page - 1 }
            // A track at page 7 gives index 6; a track at page 0 gives -1, which is raised to 0,
            // and a chapter with no track also opens at 0.
            val release = chapters.map {
                mapOf("id" to it.id, "name" to it.name, "url" to it.url, "number" to it.number.toFloat(), "currentPage" to (pages[it.id] ?: 0).coerceAtLeast(0))
            }
            startActivity(
                Intent(requireContext(), ReaderActivityV2::class.java)
                    .putExtra("mangaId", d._id)
                    .putExtra("title", d.title)
                    .putExtra("chapterNumber", chapter.number.toFloat())
                    .putExtra("chapterId", chapter.id)
                    .putExtra("release", release.toJson())
                    .putExtra("manga", d.toJson())
            )
        }
    }

    private fun showChapterMenu(anchor: View, chapter: MangaChapter) {
        val d = detail ?: return
        PopupMenu(requireContext(), anchor).apply {
            menu.add(0, MENU_DOWNLOAD, 0, R.string.manga_download_chapter)
            // The label follows the chapter's current read state, and the click handler below
            // branches on that same state.
            menu.add(0, MENU_MARK, 1, if (chapter.isRead) R.string.manga_mark_unread else R.string.manga_mark_read)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    MENU_DOWNLOAD -> viewLifecycleOwner.lifecycleScope.launch {
                        // Queues just this one chapter.
                        Injekt.get<DownloadManager>().enqueue(d, listOf(chapter))
                        context?.toast(R.string.manga_download_queued)
                    }
                    MENU_MARK -> if (chapter.isRead) viewModel.deleteMangaMarks(listOf(mark(d, chapter).id), d._id, d.title.orEmpty())
                    else viewModel.markAllChapters(listOf(mark(d, chapter)), d._id, d.title.orEmpty())
                }
                // Returning true marks the click as handled.
                true
            }
        }.show()
    }

    /**
     * An inner class, so rows can call openReader and showChapterMenu.
     */
    private inner class ChapterAdapter : ListAdapter<MangaChapter, ChapterAdapter.ChapterViewHolder>(DIFF) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ChapterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chapter, parent, false))

        override fun onBindViewHolder(holder: ChapterViewHolder, position: Int) = holder.bind(getItem(position))

        inner class ChapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val name: TextView = view.findViewById(R.id.chapter_name)
            private val read: View = view.findViewById(R.id.chapter_read)
            private val downloaded: View = view.findViewById(R.id.chapter_downloaded)

            fun bind(chapter: MangaChapter) {
                name.text = chapter.name
                // Read chapters are drawn at half opacity.
                name.alpha = if (chapter.isRead) 0.5f else 1f
                read.isVisible = chapter.isRead
                downloaded.isVisible = chapter.isDownloaded
                // The listeners are set again on every bind because holders are recycled for other
                // chapters.
                itemView.setOnClickListener { openReader(chapter) }
                itemView.setOnLongClickListener { showChapterMenu(it, chapter); true }
            }
        }
    }

    companion object {
        private const val MENU_DOWNLOAD = 1
        private const val MENU_MARK = 2

        private val DIFF = object : DiffUtil.ItemCallback<MangaChapter>() {
            // Rows are the same item when their ids match; equality decides whether the content
            // changed.
            override fun areItemsTheSame(oldItem: MangaChapter, newItem: MangaChapter) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: MangaChapter, newItem: MangaChapter) = oldItem == newItem
        }
    }
}
