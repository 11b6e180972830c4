/*
 * Adapts a suspend page-fetching function to Paging 3, requesting page numbers from 1 upward until
 * a page comes back empty.
 */
package com.galdedor.mangaslayer.data.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState

/** Pages numbered from 1 of an API list (comments, replies, notifications); an empty page ends the list. */
class PageNumberSource<T : Any>(private val fetchPage: suspend (Int) -> List<T>) : PagingSource<Int, T>() {

    /**
     * Refreshes around the page nearest the anchor: if its prevKey is 3 the refresh loads page 4,
     * otherwise its nextKey minus one.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = state.anchorPosition?.let { position ->
        state.closestPageToPosition(position)?.let { page -> page.prevKey?.plus(1) ?: page.nextKey?.minus(1) }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val page = params.key ?: 1
        return try {
            val items = fetchPage(page)
            // Page 1 has no previous key, and an empty result has no next key; if page 5 returns
            // nothing, appending ends there.
            LoadResult.Page(items, if (page == 1) null else page - 1, if (items.isEmpty()) null else page + 1)
        } catch (e: Exception) {
            // Any exception becomes an Error result, which the pager can show or retry.
            LoadResult.Error(e)
        }
    }
}
