package loader

/**
 * One chapter of the reader with its page list: item is the content.Chapter, pages the image URLs
 * once loaded, savedIndex the page to show when the chapter is (re)opened.
 */
class PageResult(val item: Any, var savedIndex: Int = 0) {
    @Volatile
    var pages: List<String>? = null

    @Volatile
    var state: State = State.CREATED

    sealed class State {
        /** Not asked for yet. */
        object CREATED : State()
        object LOADING : State()
        object LOADED : State()
    }

    /** The last attempt to load the page list failed. */
    class Error(val t: Throwable) : State()
}
