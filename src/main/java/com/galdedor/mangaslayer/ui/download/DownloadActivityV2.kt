/*
 * Shows the download queue in a list and keeps it in step with a view model and with the download
 * service. onCreate sets up the toolbar and the list adapter, then collects three view-model flows
 * and the service's running flag, each feeding a handler that updates the list, the options menu
 * or the empty view. For an item reaching status 2, a per-item coroutine polls its summed page
 * progress and redraws that row; status 3 or 4 stops it, and these coroutines live in progressJobs
 * keyed by item. Menu and row actions call the service and view model, and any new row order is
 * sent back through viewModel.reorder.
 */
package com.galdedor.mangaslayer.ui.download

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.download.DownloadService
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import base.DownloadRow
import androidx.appcompat.app.AppCompatActivity
import model.DownloadItem
import java.util.concurrent.ConcurrentHashMap
import com.galdedor.mangaslayer.databinding.ActivityDownloadBinding
import kotlinx.coroutines.flow.conflate

/**
 * Acts as the adapter's Listener, so row drags and row menu clicks come back to this activity.
 */
class DownloadActivityV2 : AppCompatActivity(), DownloadAdapter.Listener {
    private val viewModel by viewModels<DownloadViewModelV2>()
    /**
     * Mirrors the service's running flag; onPrepareOptionsMenu reads it to choose between showing
     * start and pause.
     */
    private var running = false
    private var adapter: DownloadAdapter? = null
    /**
     * At most one polling job per item; lookups depend on DownloadItem's equals and hashCode.
     */
    private val progressJobs = ConcurrentHashMap<DownloadItem, Job>()
    private lateinit var binding: ActivityDownloadBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDownloadBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupRecyclerView()
        // Observers start only after the adapter exists, because their handlers write into it and
        // into the recycler view.
        observeViewModel()
        observeDownloadService()
        // Sets the empty view once before any queue emission arrives.
        updateEmptyState()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.label_download_queue)
    }

    private fun setupRecyclerView() {
        adapter = DownloadAdapter(this)
        binding.recyclerView.adapter = adapter
        adapter?.setHandleDragEnabled(true)
        val layout = LinearLayoutManager(this)

        binding.recyclerView.layoutManager = layout
        binding.recyclerView.setHasFixedSize(true)
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            viewModel.queueFlow().collect { queue ->
                updateQueue(queue)
            }
        }
        lifecycleScope.launch {
            viewModel.downloadStateFlow().collect {
                onDownloadChanged(it)
            }
        }
        lifecycleScope.launch {
            viewModel.progressFlow().collect {
                refreshProgress(it)
            }
        }
    }

    private fun observeDownloadService() {
        lifecycleScope.launch {
            DownloadService.runningState().collect {
                setRunningState(it!!)
            }
        }
    }

    private fun updateQueue(queue: List<DownloadRow>) {
        // Menu visibility depends on whether the queue is empty, so the menu is rebuilt on every
        // queue emission.
        invalidateOptionsMenu()
        updateEmptyState()
        adapter?.updateDataSet(queue)
    }

    private fun setRunningState(state: Boolean) {
        running = state
        invalidateOptionsMenu()
        updateEmptyState()
    }

    private fun onDownloadChanged(item: DownloadItem) {
        // Only statuses 2, 3 and 4 are handled; any other value is ignored.
        when (item.status) {
            2 -> {
                startProgressJob(item)
                refreshProgress(item)
            }
            3 -> {
                cancelProgressJob(item)
                refreshStatus(item)
                refreshProgress(item)
            }
            4 -> {
                cancelProgressJob(item)
            }
        }
    }

    private fun startProgressJob(item: DownloadItem) {
        // Cancels an earlier job for the same item, so a repeated status 2 never leaves two
        // pollers writing item.progress.
        progressJobs[item]?.cancel()
        val progressJob = lifecycleScope.launch {
            // Sums the page progress every 50 ms while the coroutine stays active
            flow {
                if (!currentCoroutineContext().isActive) return@flow
                delay(50)
                while (true) {
                    // Example: pages with progress 100, 40 and 0 emit 140; an item whose pages are
                    // null emits 0.
                    emit(item.pages?.sumOf { it.progress } ?: 0)
                    if (!currentCoroutineContext().isActive) break
                    delay(50)
                }
            }.conflate().collect {
                // Redraws only when the sum changed, so an unchanged item costs one comparison per
                // tick; conflate lets a slow collector skip stale sums.
                if (item.progress != it) {
                    item.progress = it
                    refreshStatus(item)
                }
            }
        }
        progressJobs[item] = progressJob
    }

    private fun cancelProgressJob(item: DownloadItem) {
        // Removing before cancelling keeps the map free of finished jobs.
        progressJobs.remove(item)?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // lifecycleScope is cancelled on destroy as well; clearing the map drops the references to
        // the items.
        progressJobs.values.forEach { it.cancel() }
        progressJobs.clear()
        adapter = null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.download_queue, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Example: stopped with three queued items shows start and clear; running shows pause and
        // clear; an empty stopped queue shows none of them.
        menu.findItem(R.id.start_queue).isVisible = !running && viewModel.queue.isNotEmpty()
        menu.findItem(R.id.pause_queue).isVisible = running
        menu.findItem(R.id.clear_queue).isVisible = viewModel.queue.isNotEmpty()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.start_queue -> {
                DownloadService.start(applicationContext)
            }
            item.itemId == R.id.pause_queue -> {
                DownloadService.stop(applicationContext)
                // Pause both stops the service and tells the view model, while clear stops the
                // service before emptying the queue.
                viewModel.pause()
            }
            item.itemId == R.id.clear_queue -> {
                DownloadService.stop(applicationContext)
                viewModel.clear()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun refreshProgress(item: DownloadItem) {
        findDownloadHolder(item)?.notifyDownloadedPages()
    }

    private fun refreshStatus(item: DownloadItem) {
        findDownloadHolder(item)?.notifyProgress()
    }

    private fun findDownloadHolder(item: DownloadItem): DownloadHolder? {
        // findViewHolderForItemId matches the adapter's stable ids against the chapter id; a row
        // that is not bound gives null, and the refresh then does nothing.
        val itemId: Long = item.chapter.id!!
        return binding.recyclerView.findViewHolderForItemId(itemId) as? DownloadHolder
    }

    override fun onItemsReordered(oldPosition: Int) {
        val adapter = adapter ?: return

        // Reads the order straight from the adapter after a drag; rows without an item are left
        // out of the list sent to the view model.
        val items = (0 until adapter.itemCount).mapNotNull { adapter.getItem(it)?.item }

        viewModel.reorder(items)
    }

    override fun onItemMenuClick(position: Int, item: MenuItem) {
        if (item.itemId == R.id.move_to_top || item.itemId == R.id.move_to_bottom) {
            val adapter = adapter ?: return
            val downloadRow = adapter.getItem(position) ?: return

            // Example: moving row 2 of [A, B, C] to the top removes C and inserts it first, giving
            // [C, A, B]; to the bottom re-adds it last.
            val mutableList = adapter.currentItems?.toMutableList() ?: return
            mutableList.remove(downloadRow)
            if (item.itemId == R.id.move_to_top) {
                mutableList.add(0, downloadRow)
            } else {
                mutableList.add(downloadRow)
            }
            // The adapter is updated first, and the order sent to the view model is then read back
            // from the adapter.
            adapter.updateDataSet(mutableList)

            val items = adapter.currentItems.mapNotNull { it.item }
            viewModel.reorder(items)
        } else if (item.itemId == R.id.cancel_download) {
            val adapter = adapter ?: return

            val row = adapter.getItem(position) ?: return
            val downloadItem = row.item ?: return

            viewModel.cancel(downloadItem)
            // The row is removed after the cancel, so the order sent next no longer contains the
            // cancelled item.
            adapter.removeItem(position)

            val items = adapter.currentItems.mapNotNull { it.item }
            viewModel.reorder(items)
        }
    }

    private fun updateEmptyState() {
        // Fills the shared error layout with a download icon and a no-downloads message, and hides
        // its sub text and retry button.
        if (viewModel.queue.isEmpty()) {
            binding.emptyView.visibility = View.VISIBLE
            (binding.emptyView.findViewById<View>(R.id.error_message_icon) as ImageView).setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp)
            )
            binding.emptyView.findViewById<View>(R.id.error_sub_text).visibility = View.GONE
            binding.emptyView.findViewById<View>(R.id.btn_try_again).visibility = View.GONE
            (binding.emptyView.findViewById<View>(R.id.error_text) as TextView).text =
                getString(R.string.information_no_downloads)
        } else {
            binding.emptyView.visibility = View.GONE
        }
    }
}
