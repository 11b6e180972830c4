package com.galdedor.mangaslayer.data.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState

/**
 * Pages numbered from 1 of an API list endpoint (comments, replies, notifications). An empty page
 * ends the list; a failed request becomes the load's error state.
 */
class PageNumberSource<T : Any>(private val fetchPage: suspend (Int) -> List<T>) : PagingSource<Int, T>() {

    /** A reload (after a vote, an edit, mark all read) starts from the page being looked at. */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = state.anchorPosition?.let { position ->
        state.closestPageToPosition(position)?.let { page -> page.prevKey?.plus(1) ?: page.nextKey?.minus(1) }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val page = params.key ?: 1
        return try {
            val items = fetchPage(page)
            LoadResult.Page(items, if (page == 1) null else page - 1, if (items.isEmpty()) null else page + 1)
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
