package loader

/** What the reader screen shows: nothing yet, a chapter being loaded, a failure, or a chapter. */
sealed class ReaderState {
    object Wait : ReaderState()
    object Loading : ReaderState()
    class Error(val t: Throwable) : ReaderState()
    class Ready(val page: PageResult) : ReaderState()
}
