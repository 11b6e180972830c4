/*
 * Reader screen states: waiting, loading, failed with its cause, or ready.
 */
package loader

/** What the reader shows. */
sealed class ReaderState {
    object Wait : ReaderState()
    object Loading : ReaderState()
    class Error(val t: Throwable) : ReaderState()
    class Ready(val page: PageResult) : ReaderState()
}
