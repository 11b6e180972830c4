/*
 * Contract between the reader activity and a page display: set chapter and page, expose the view,
 * route key and motion input, and release.
 */
package viewer

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import loader.ReaderState

/** A way of showing a chapter's pages. */
interface ReaderMode {
    fun setPage(index: Int)

    fun setChapter(state: ReaderState.Ready)

    fun release()

    fun getView(): View

    fun onGenericMotionEvent(event: MotionEvent): Boolean

    fun onKeyEvent(event: KeyEvent): Boolean
}
