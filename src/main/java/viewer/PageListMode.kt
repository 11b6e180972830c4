/*
 * Shows a chapter's pages as ImageViews in one RecyclerView, with subclasses choosing orientation,
 * direction, paged (one page per screen) or strip layout, the gap and tap zones. items is a flat
 * list of chapter and page-index pairs. setChapter replaces that list, and near the end
 * loadNextChapter or onChapterPreloaded appends the following chapter so that reading carries on
 * into it. Scroll events drive updateCurrentPage, which reports the page to the ViewModel and the
 * activity. release stops this work and detaches the instance from readerSession.
 */
package viewer

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import adapter.imageHeaders
import adapter.imageUrl
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.ui.reader.ReaderActivityV2
import com.galdedor.mangaslayer.ui.reader.ReaderViewModel
import com.galdedor.mangaslayer.ui.reader.readerSession
import loader.PageResult
import loader.PageSelection
import loader.ReaderState

/**
 * The reader modes' engine: the chapter's pages in a RecyclerView of ImageViews, one a screen when
 * [paged], else a strip; the next chapter is appended once loaded, so reading runs on into it.
 */
abstract class PageListMode(
    protected val activity: ReaderActivityV2,
    private val vertical: Boolean,
    private val rightToLeft: Boolean,
    private val paged: Boolean,
    gap: Int = 0,
    private val tapByPage: Boolean = false
) : ReaderMode {
    /**
     * A page is referenced by its chapter and its index, so pages of two chapters can sit in one
     * list.
     */
    private class Item(val page: PageResult, val index: Int)

    private val viewModel = ViewModelProvider(activity)[ReaderViewModel::class.java]
    private val items = mutableListOf<Item>()
    /**
     * Adapter position of the page last reported. It is NO_POSITION until the first report after a
     * chapter is set.
     */
    private var currentPosition = RecyclerView.NO_POSITION
    private var released = false
    /**
     * reverseLayout is set for right-to-left, so in a horizontal list position 0 sits at the right
     * edge.
     */
    private val layoutManager = LinearLayoutManager(
        activity, if (vertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, rightToLeft
    )
    protected val recyclerView = RecyclerView(activity)

    init {
        recyclerView.layoutParams = FrameLayout.LayoutParams(MATCH, MATCH)
        // reverseLayout alone decides the direction, whatever the app's language
        recyclerView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = PageAdapter()
        // The snap helper makes each fling settle on a single full-screen page.
        if (paged) PagerSnapHelper().attachToRecyclerView(recyclerView)
        if (gap > 0) {
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Only the trailing side of each item gets the gap, so neighbouring pages are
                    // exactly gap pixels apart.
                    if (vertical) outRect.bottom = gap else outRect.right = gap
                }
            })
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateCurrentPage()
            }
        })
        val detector = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                onTap(e)
                return true
            }
        })
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // The detector sees every touch, but returning false lets scrolls and flings still
                // reach the list. Only confirmed single taps reach onTap.
                detector.onTouchEvent(e)
                return false
            }
        })
        // Registers this mode as the session's current one. release clears the registration only
        // while it still points here.
        readerSession = this
    }

    override fun getView(): View = recyclerView

    override fun setChapter(state: ReaderState.Ready) {
        val page = state.page
        // The same PageResult already on screen means the reader scrolled into an appended
        // chapter, so the list is kept rather than rebuilt.
        if (items.getOrNull(currentPosition)?.page === page) return // reading ran on into it
        items.clear()
        page.pages.orEmpty().indices.forEach { items.add(Item(page, it)) }
        recyclerView.adapter?.notifyDataSetChanged()
        currentPosition = RecyclerView.NO_POSITION
        if (items.isEmpty()) return
        // savedIndex is clamped, so with 20 pages a saved 25 opens page 19 and -1 opens page 0.
        layoutManager.scrollToPositionWithOffset(page.savedIndex.coerceIn(0, items.size - 1), 0)
        // Posted so that the layout after the jump has run before the centre child is looked up.
        recyclerView.post { updateCurrentPage() }
    }

    override fun setPage(index: Int) {
        val chapter = items.getOrNull(currentPosition)?.page ?: return
        // Searches only the chapter shown now. An index outside that chapter leaves the position
        // unchanged.
        val position = items.indexOfFirst { it.page === chapter && it.index == index }
        if (position >= 0) layoutManager.scrollToPositionWithOffset(position, 0)
    }

    fun onChapterPreloaded(chapter: PageResult) {
        val last = items.lastOrNull()?.page ?: return
        // The chapter is appended only if it is the one following the last listed chapter, so a
        // preload that is stale or out of order is ignored.
        if (!released && chapter.state == PageResult.State.LOADED && viewModel.chapterLoader?.next(last) === chapter) {
            append(chapter)
        }
    }

    override fun release() {
        released = true
        recyclerView.clearOnScrollListeners()
        if (!activity.isDestroyed) recyclerView.adapter = null
        if (readerSession === this) readerSession = null
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        // Mouse-wheel paging works only in paged mode. A negative vertical scroll, which is the
        // wheel turned toward the user, moves forward.
        if (!paged || event.action != MotionEvent.ACTION_SCROLL) return false
        val scroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL)
        if (scroll == 0f) return false
        moveBy(if (scroll < 0) 1 else -1)
        return true
    }

    override fun onKeyEvent(event: KeyEvent): Boolean {
        // Left and right are mirrored for right-to-left reading, while up, down and the page keys
        // always step the same way.
        val step = when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (rightToLeft) -1 else 1
            KeyEvent.KEYCODE_DPAD_LEFT -> if (rightToLeft) 1 else -1
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_PAGE_DOWN -> 1
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_PAGE_UP -> -1
            else -> return false
        }
        // Both the press and the release are consumed, but only ACTION_DOWN moves, so one key
        // press moves one step.
        if (event.action == KeyEvent.ACTION_DOWN) moveBy(step)
        return true
    }

    private fun onTap(e: MotionEvent) {
        if (tapByPage) {
            // The top and bottom thirds turn pages. With a height of 1800, y below 600 goes back,
            // y above 1200 goes forward, and the middle toggles the menu.
            val third = recyclerView.height / 3
            if (e.y < third) return moveBy(-1)
            if (e.y > recyclerView.height - third) return moveBy(1)
        }
        activity.setMenuVisible(!activity.findViewById<View>(R.id.reader_menu).isVisible, true)
    }

    private fun moveBy(step: Int) {
        if (paged) {
            // Paged mode steps one adapter position and stops at either end.
            val target = currentPosition + step
            if (target in items.indices) recyclerView.smoothScrollToPosition(target)
        } else if (vertical) {
            // Strip modes scroll three quarters of a screen, so a 1600 px list scrolls 1200 px and
            // keeps some overlap. Horizontally the sign flips for right-to-left because the list
            // is laid out reversed.
            recyclerView.smoothScrollBy(0, recyclerView.height * 3 / 4 * step)
        } else {
            recyclerView.smoothScrollBy(recyclerView.width * 3 / 4 * step * (if (rightToLeft) -1 else 1), 0)
        }
    }

    private fun updateCurrentPage() {
        if (released || items.isEmpty()) return
        // At the bottom of a vertical strip the last visible item is used, because the final page
        // may never reach the centre.
        val atEnd = !paged && vertical && !recyclerView.canScrollVertically(1)
        val position = if (atEnd) {
            layoutManager.findLastVisibleItemPosition()
        } else {
            recyclerView.findChildViewUnder(recyclerView.width / 2f, recyclerView.height / 2f)
                ?.let { recyclerView.getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
        }
        // Reports only real changes, so scrolling within one page does not report it again.
        if (position !in items.indices || position == currentPosition) return
        currentPosition = position
        val item = items[position]
        viewModel.mutableCurrentPage.value = item.index
        activity.onPageChanged(PageSelection(item.page, item.index, item.index + 1))
        // Within three of the end, for example positions 17 to 19 of 20, the next chapter is
        // requested. The request is posted because RecyclerView does not allow adapter changes
        // inside a scroll callback.
        if (position >= items.size - 3) recyclerView.post { loadNextChapter() }
    }

    private fun loadNextChapter() {
        val last = items.lastOrNull()?.page ?: return
        if (released) return
        val next = viewModel.chapterLoader?.next(last) ?: return
        // A chapter that is already loaded is appended now; otherwise the activity is asked to
        // validate and load it.
        if (next.state == PageResult.State.LOADED) append(next) else activity.validateAndLoadNext(next)
    }

    private fun append(chapter: PageResult) {
        val start = items.size
        chapter.pages.orEmpty().indices.forEach { items.add(Item(chapter, it)) }
        // A range insert keeps the current views and scroll position, unlike the full reset in
        // setChapter.
        recyclerView.adapter?.notifyItemRangeInserted(start, items.size - start)
    }

    private inner class PageAdapter : RecyclerView.Adapter<PageHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val image = ImageView(parent.context)
            val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
            image.layoutParams = when {
                // Paged items fill the screen. Strip items wrap along the scroll axis and fill
                // across it.
                paged -> RecyclerView.LayoutParams(MATCH, MATCH)
                vertical -> RecyclerView.LayoutParams(MATCH, wrap)
                else -> RecyclerView.LayoutParams(wrap, MATCH)
            }
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            // adjustViewBounds lets strip images take their own aspect ratio, while paged images
            // are fitted inside the fixed frame.
            image.adjustViewBounds = !paged
            return PageHolder(image)
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) =
            holder.bind(items[position].let { it.page.pages?.getOrNull(it.index) })

        override fun onViewRecycled(holder: PageHolder) {
            // Clearing on recycle keeps a late image from landing in a reused view.
            Glide.with(holder.image).clear(holder.image)
        }
    }

    private inner class PageHolder(val image: ImageView) : RecyclerView.ViewHolder(image) {
        fun bind(url: String?) {
            if (!paged) {
                // a screen of room until the image arrives
                image.minimumHeight = if (vertical) recyclerView.height else 0
                image.minimumWidth = if (vertical) 0 else recyclerView.width
            }
            // Site pages go with the site's cookie; stored pages are loaded from their files.
            val source = if (url?.startsWith("http") == true) imageHeaders(activity.preferences.getCookies().orEmpty(), activity.preferences.preferences).imageUrl(url) else url
            Glide.with(image).load(source).into(object : DrawableImageViewTarget(image) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    image.minimumHeight = 0
                    image.minimumWidth = 0
                    super.onResourceReady(resource, transition)
                }
            })
        }
    }
}

private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
