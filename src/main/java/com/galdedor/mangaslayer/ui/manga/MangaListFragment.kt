/*
 * Shows one of three paged manga lists, picked from the navigation destination that is current
 * when the view is created. onCreateView maps that destination to a ListType and builds the
 * GridLayoutManager and MangaAdapter. It ties load states to the loading, error, retry and
 * swipe-refresh views, passes the list type to the view model, and collects its mangaList into the
 * adapter. The "grid" preference selects one column or gallery_columns columns and is re-read
 * whenever the grid/list menu action is selected.
 */
package com.galdedor.mangaslayer.ui.manga

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager

import adapter.MangaAdapter
import adapter.imageHeaders

import com.galdedor.mangaslayer.R

import dagger.hilt.android.AndroidEntryPoint

import com.galdedor.mangaslayer.databinding.ListFragmentBinding

import javax.inject.Inject

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

import manga.LoadStateFooterAdapter

import model.ListType

import preferences.PreferencesHelper

/**
 * Used for displaying the manga list, top series or latest updates, depending on the current destination
 */
@AndroidEntryPoint
class MangaListFragment : Fragment(), MenuProvider {

    @Inject
    lateinit var preferences: SharedPreferences

    @Inject
    lateinit var preferencesHelper: PreferencesHelper
    /**
     * Scoped to this fragment, so it outlives view re-creation while the fragment exists.
     */
    private val viewModel by viewModels<MangaViewModel>()

    private var mangaAdapter: MangaAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null

    /**
     * Set in onCreateView before any use; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listType: ListType
    /**
     * Replaced on each onCreateView; the load state and scroll callbacks read it with safe calls.
     */
    private var binding: ListFragmentBinding? = null

    private val defaultFlags = 0

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}
    override fun onPrepareMenu(menu: Menu) {}
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_grid_list -> {
                updateLayoutManager()
            }
        }
        // Returning false leaves the item unconsumed, so other menu handlers still receive it.
        return false
    }

    override fun onMenuClosed(menu: Menu) {}


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = ListFragmentBinding.inflate(inflater, container, false)

        // Reads the current destination of the activity's nav host. Any other destination, or a
        // missing nav host that yields a null id, throws IllegalArgumentException.
        listType =
            when (((activity?.supportFragmentManager?.findFragmentById(R.id.nav_host_fragment_content_main)) as? NavHostFragment)?.navController?.currentDestination?.id) {
                R.id.nav_series_list -> ListType.MANGA_LIST
                R.id.nav_top_series -> ListType.TOP_MANGA
                R.id.nav_drawer_latest_updates -> ListType.LATEST
                else -> throw IllegalArgumentException("Invalid list type")
            }

        val numColumns = requireContext().resources.getInteger(R.integer.gallery_columns)
        gridLayoutManager = GridLayoutManager(requireContext(), numColumns)

        // The flag is true only for the latest-updates list. getCookies is forced non-null, so a
        // null result throws NullPointerException.
        mangaAdapter = MangaAdapter(
            gridLayoutManager!!,
            (listType == ListType.LATEST),
            imageHeaders(preferencesHelper.getCookies()!!, preferences)
        )

        /** LoadState manager */
        mangaAdapter!!.addLoadStateListener { loadState ->
            binding?.apply {
                // The full-screen spinner, error text and retry button show only while the adapter
                // is empty. For example, a failed refresh with 0 items shows errorText and
                // retryButton, while with 20 items it shows neither.
                loading.isVisible =
                    loadState.source.refresh is LoadState.Loading && mangaAdapter?.itemCount == 0
                errorText.isVisible =
                    loadState.source.refresh is LoadState.Error && mangaAdapter?.itemCount == 0
                retryButton.isVisible =
                    loadState.source.refresh is LoadState.Error && mangaAdapter?.itemCount == 0
                // The swipe indicator follows every refresh, even when items are already shown.
                swipeRefreshLayout.isRefreshing =
                    loadState.source.refresh is LoadState.Loading
            }
        }

        val footerAdapter = LoadStateFooterAdapter { mangaAdapter!!.retry() }

        gridLayoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The footer follows the last item, so its position equals itemCount. With 20 items
            // and 3 columns, position 20 spans all 3 columns while items 0 to 19 take 1 each.
            override fun getSpanSize(position: Int): Int {
                // The load state footer takes the whole row
                return if (position == mangaAdapter!!.itemCount && footerAdapter.itemCount > 0) {
                    gridLayoutManager!!.spanCount
                } else {
                    1
                }
            }
        }

        // Launched in the view's lifecycle scope, so the collection below stops when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            binding!!.recyclerView.apply {
                setHasFixedSize(true)
                layoutManager = gridLayoutManager
                // The wrapped adapter places the footer after the items and drives it from the
                // append load state.
                adapter = mangaAdapter!!.withLoadStateFooter(footerAdapter)
            }

            binding!!.retryButton.setOnClickListener { mangaAdapter!!.retry() }

            // Assigned before mangaList is collected, so the view model holds this fragment's list
            // type when collection starts.
            viewModel.listType = listType
            // collectLatest cancels a still-running submitData when new PagingData arrives, so
            // only the newest list is shown.
            viewModel.mangaList.collectLatest { list ->
                mangaAdapter!!.submitData(list)
            }
        }

        // Applies the saved grid or list column count to the new layout manager.
        updateLayoutManager()

        // The provider is active from STARTED and removed with the view's lifecycle.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.STARTED)

        // Scrolls back to the top once per completed refresh, such as after a swipe refresh, not
        // on every load state update.
        viewLifecycleOwner.lifecycleScope.launch {
            mangaAdapter!!.loadStateFlow
                // Only emit when the REFRESH LoadState changes.
                .distinctUntilChangedBy { it.source.refresh }
                // Only react once a REFRESH completes, i.e. NotLoading.
                .filter { it.source.refresh is LoadState.NotLoading }
                .collect { binding?.recyclerView?.scrollToPosition(0) }
        }

        // Pulling down reloads from the first page; the load state listener then drives the
        // refresh indicator.
        binding!!.swipeRefreshLayout.setOnRefreshListener {
            mangaAdapter!!.refresh()

        }

        return binding!!.root
    }

    private fun updateLayoutManager() {
        // The flag defaults to true, so with no stored value the column count comes from
        // gallery_columns; false gives a single-span list.
        if (preferences.getBoolean("grid", true)) {
            gridLayoutManager!!.spanCount = requireContext().resources.getInteger(R.integer.gallery_columns)
            // Rebinds every current item so it lays out with the new span count; with 0 items the
            // range is empty.
            mangaAdapter!!.notifyItemRangeChanged(0, mangaAdapter!!.itemCount)
        } else {
            gridLayoutManager!!.spanCount = 1
            mangaAdapter!!.notifyItemRangeChanged(0, mangaAdapter!!.itemCount)
        }
    }
}
