package wrapper

import androidx.paging.PagingDataAdapter
import manga.LoadStateFooterAdapter

/** A paged list followed by its load-state footer (spinner, or error with retry). */
fun WrapperAdapter(adapter: PagingDataAdapter<*, *>) = adapter.withLoadStateFooter(LoadStateFooterAdapter { adapter.retry() })
