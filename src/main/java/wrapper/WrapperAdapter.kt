package wrapper

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.ConcatAdapter
import manga.LoadStateFooterAdapter

/** A paged list followed by its load-state footer (a spinner, or the error with a retry button). */
fun WrapperAdapter(adapter: PagingDataAdapter<*, *>): ConcatAdapter =
    adapter.withLoadStateFooter(LoadStateFooterAdapter { adapter.retry() })
