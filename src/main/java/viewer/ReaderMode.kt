package viewer

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import loader.ReaderState

/** A way of showing a chapter's pages; the reader activity puts getView() in its viewer container. */
interface ReaderMode {
    /** Shows page [index] (0-based) of the chapter being read. */
    fun setPage(index: Int)

    /** Shows the chapter, from its savedIndex. */
    fun setChapter(state: ReaderState.Ready)

    fun release()

    fun getView(): View

    fun onGenericMotionEvent(event: MotionEvent): Boolean

    fun onKeyEvent(event: KeyEvent): Boolean
}
