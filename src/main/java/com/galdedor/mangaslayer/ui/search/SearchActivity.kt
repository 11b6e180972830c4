/*
 * Builds a genre chip list and a paged result grid, then runs a search whenever the button or the
 * keyboard's search key is used. Chips write their checked state into the shared tags list, and
 * search reads that list along with the trimmed query. Each search cancels the previous job and
 * starts a new Pager whose PagingData flows into mangaAdapter. The adapter's load-state listener
 * then drives the spinner and the message view. Before the first search, searchJob is null, which
 * keeps the message hidden.
 */
package com.galdedor.mangaslayer.ui.search

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.MangaAdapter
import adapter.imageHeaders
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.domain.model.SearchBody
import com.galdedor.mangaslayer.domain.model.TagItem
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import manga.LoadStateFooterAdapter
import preferences.PreferencesHelper
import repository.MangaRepository
import repositoryimpl.SitePagingSource
import utils.toast
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** Searches the site by title and genres; an empty query with no genre searches nothing. */
class SearchActivity : AppCompatActivity() {
    private val mangaRepository: MangaRepository = Injekt.get()
    private lateinit var mangaAdapter: MangaAdapter
    private lateinit var tags: List<TagItem.Tag>
    /**
     * Null until the first accepted search. The load-state listener reads it, and search cancels
     * it before starting the next one.
     */
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.manga_search)

        val category = getString(R.string.manga_genres)
        // Makes one tag per entry of the genres array, in array order; the entry's name is what
        // search sends.
        tags = resources.getStringArray(R.array.manga_genres).mapIndexed { index, name -> TagItem.Tag(index, name, category, name) }
        val chips = findViewById<ChipGroup>(R.id.search_genres)
        tags.forEach { tag ->
            chips.addView(Chip(this).apply {
                text = tag.name
                isCheckable = true
                // The chip's only effect is to flip this tag's isSelected, which search reads
                // later.
                setOnCheckedChangeListener { _, checked -> tag.isSelected = checked }
            })
        }

        val preferencesHelper: PreferencesHelper = Injekt.get()
        val gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.gallery_columns))
        mangaAdapter = MangaAdapter(gridLayoutManager, false, imageHeaders(preferencesHelper.getCookies().orEmpty(), preferencesHelper.preferences))
        val footerAdapter = LoadStateFooterAdapter { mangaAdapter.retry() }
        // The footer sits just after the last manga. With 3 columns and 30 items, position 30
        // takes all 3 spans while the footer shows a row; every other cell takes 1.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) =
                if (position == mangaAdapter.itemCount && footerAdapter.itemCount > 0) gridLayoutManager.spanCount else 1
        }
        findViewById<RecyclerView>(R.id.search_results).apply {
            layoutManager = gridLayoutManager
            adapter = mangaAdapter.withLoadStateFooter(footerAdapter)
        }
        mangaAdapter.addLoadStateListener { loadState ->
            val refresh = loadState.source.refresh
            findViewById<View>(R.id.search_loading).isVisible = refresh is LoadState.Loading
            val message = findViewById<TextView>(R.id.search_message)
            // The message shows only after a search has started, and then only on a failed refresh
            // or on a finished one with no items.
            message.isVisible = searchJob != null && (refresh is LoadState.Error || (refresh is LoadState.NotLoading && mangaAdapter.itemCount == 0))
            message.text = if (refresh is LoadState.Error) refresh.error.message ?: getString(R.string.manga_load_error) else getString(R.string.manga_search_no_results)
        }

        val query = findViewById<EditText>(R.id.search_query)
        query.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) { search(); true } else false
        }
        findViewById<Button>(R.id.search_button).setOnClickListener { search() }
    }

    private fun search() {
        val body = SearchBody(
            query = findViewById<EditText>(R.id.search_query).text.toString().trim(),
            genres = tags.filter { it.isSelected }.map { it.name }
        )
        // The query is already trimmed, so a query of only spaces with no chosen genre counts as
        // empty and starts nothing.
        if (body.query.isNullOrEmpty() && body.genres.isNullOrEmpty()) {
            toast(R.string.manga_search_empty)
            return
        }
        searchJob?.cancel()
        searchJob = lifecycleScope.launch {
            // collectLatest cancels the previous submitData when a new PagingData arrives. The
            // lambda's argument goes to mangaRepository.search together with the same body for
            // every page.
            Pager(PagingConfig(pageSize = 10)) { SitePagingSource { mangaRepository.search(body, it) } }.flow.collectLatest { mangaAdapter.submitData(it) }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
