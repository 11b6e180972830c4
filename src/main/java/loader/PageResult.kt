package loader

/** A content.Chapter (item), its image URLs once loaded and the page to open it at. */
class PageResult(val item: Any, var savedIndex: Int = 0) {
    @Volatile
    var pages: List<String>? = null

    @Volatile
    var state: State = State.CREATED

    sealed class State {
        object CREATED : State()
        object LOADING : State()
        object LOADED : State()
    }

    class Error(val t: Throwable) : State()
}
