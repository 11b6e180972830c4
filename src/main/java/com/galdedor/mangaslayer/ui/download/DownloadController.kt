/*
 * Activity that shows the download queue and keeps each row's progress and the toolbar menu in
 * step with the download service and the presenter. In onCreate it builds the list and subscribes
 * on the main thread to three streams: the service's running flag, per-item status changes and
 * per-item page updates. A status change can start a 50 ms polling subscription for one item, kept
 * in a map keyed by item. That subscription sums its page progress and redraws only that row's
 * holder. Menu actions and drag moves edit the adapter's list first, then send the surviving
 * download order to the presenter.
 */
package com.galdedor.mangaslayer.ui.download

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

import androidx.recyclerview.widget.LinearLayoutManager

import base.BaseActivity

import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.download.DownloadService
import com.galdedor.mangaslayer.data.model.reader.Page

import com.galdedor.mangaslayer.databinding.ActivityDownloadBinding

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import model.DownloadItem

import nucleus.factory.RequiresPresenter

import queue.DownloadPresenter
import base.DownloadRow

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@RequiresPresenter(DownloadPresenter::class)
class DownloadController : BaseActivity<ActivityDownloadBinding, DownloadPresenter>(), DownloadAdapter.Listener {

    private lateinit var binding: ActivityDownloadBinding
    /**
     * Nullable so onDestroy can drop it; later callbacks that start with `adapter ?: return` then
     * do nothing.
     */
    private var adapter: DownloadAdapter? = null
    /**
     * Mirrors the service's running flag; onPrepareOptionsMenu reads it to choose between the
     * start and pause actions.
     */
    private var running = false
    /**
     * One progress-polling subscription per item being downloaded, so each can be stopped on its
     * own or all at once in onDestroy.
     */
    private val subscriptions by lazy { HashMap<DownloadItem, Subscription>() }
    override fun onCreate(savedViewState: Bundle?) {
        super.onCreate(savedViewState)
        binding = ActivityDownloadBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        updateEmptyView()
        adapter = DownloadAdapter(this)
        with(binding) {
            recycler.apply {
                adapter = this@DownloadController.adapter
                // Drag handles let the user reorder rows; the new order reaches the presenter
                // through onQueueUpdated.
                this@DownloadController.adapter?.isHandleDragEnabled = true
                layoutManager = LinearLayoutManager(this@DownloadController)
                setHasFixedSize(true)
            }
        }

        subscribeUntilDestroy(DownloadService.running.observeOn(AndroidSchedulers.mainThread())) {
            setRunning(it)
        }

        subscribeUntilDestroy(presenter.getStatusObservable().observeOn(AndroidSchedulers.mainThread())) {
            handleStatusChange(it)
        }

        subscribeUntilDestroy(presenter.getUpdateObservable().observeOn(AndroidSchedulers.mainThread())) {
            refreshItem(it)
        }
    }

    private fun startTracking(item: DownloadItem) {
        // Every 50 ms, sum the progress of all pages of the item
        val subscription = Observable.interval(50, 50, TimeUnit.MILLISECONDS, Schedulers.computation())
            .flatMap {
                Observable.from(item.pages)
                    .map(Page::progress)
                    .reduce { x, y -> x + y }
            }
            .onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { progress ->
                if (item.progress != progress) {
                    item.progress = progress!!
                    showItemCompleted(item)
                }
            }
        // A repeated start for the same item cancels its old poller first, so at most one runs per
        // item.
        subscriptions.remove(item)?.unsubscribe()
        subscriptions[item] = subscription
    }

    private fun refreshItem(item: DownloadItem) {
        findItemHolder(item)?.notifyDownloadedPages()
    }

    private fun showItemCompleted(item : DownloadItem) {
        findItemHolder(item)?.notifyProgress()
    }

    private fun findItemHolder(item: DownloadItem): DownloadHolder? {
        // Rows are looked up by chapter id, so only holders currently bound on screen are found;
        // off-screen items are silently skipped.
        return binding.recycler.findViewHolderForItemId(item.chapter.id!!) as? DownloadHolder
    }

    private fun unsubscribe(item: DownloadItem) {
        subscriptions.remove(item)?.unsubscribe()
    }


    private fun setRunning(isRunning : Boolean) {
        running = isRunning
        invalidateOptionsMenu()
        updateEmptyView()
    }

    // Reacts to the numeric status code of the item
    private fun handleStatusChange(item: DownloadItem) {
        // Status 2 starts polling; 3 stops it, draws the final progress once and refreshes pages;
        // 4 only stops it; any other code is ignored.
        when (item.status) {
            2 -> {
                startTracking(item)
                refreshItem(item)
            }
            3 -> {
                unsubscribe(item)
                showItemCompleted(item)
                refreshItem(item)
            }
            4 -> {
                unsubscribe(item)
            }
        }
    }

    override fun onItemMenuClicked(position: Int, menuItem: MenuItem) {
        if (menuItem.itemId == R.id.move_to_top || menuItem.itemId == R.id.move_to_bottom) {
            val adapter = adapter ?: return
            val item = adapter.getItem(position) ?: return
            // Works on a copy because the adapter's list is replaced as a whole; e.g. [A, B, C]
            // with C moved to top becomes [C, A, B].
            val items = ArrayList(adapter.currentItems ?: return)
            items.remove(item)
            if (menuItem.itemId == R.id.move_to_top) {
                items.add(0, item)
            } else {
                items.add(item)
            }
            adapter.updateDataSet(items)

            // Rows without a download are dropped from the order sent to the presenter.
            presenter.reorder(adapter.currentItems.mapNotNull {
                it.download
            })
        } else if (menuItem.itemId == R.id.cancel_download) {
            val adapter = adapter ?: return
            val row = adapter.getItem(position) ?: return
            val item = row.download ?: return
            // The presenter cancels first, then the row is removed, and the remaining order is
            // sent back.
            presenter.cancelDownload(item)
            adapter.removeItem(position)

            presenter.reorder(adapter.currentItems.mapNotNull {
                it.download
            })
        }
    }


    private fun updateEmptyView() {
        // Decides from the presenter's queue, not from the adapter, so it also works before the
        // adapter has data.
        if (presenter.getDownloads().isEmpty()) {
            with(binding.emptyView) {
                visibility = View.VISIBLE
                (findViewById<View>(R.id.error_message_icon) as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        this@DownloadController,
                        R.drawable.ic_file_download_white_24dp
                    )
                )
                findViewById<View>(R.id.error_sub_text).visibility = View.GONE
                findViewById<View>(R.id.btn_try_again).visibility = View.GONE
                (findViewById<View>(R.id.error_text) as TextView).text =
                    getString(R.string.information_no_downloads)
            }
        } else binding.emptyView.visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.download_queue, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Start shows only when idle with something queued, pause only while running, and clear
        // whenever the queue is non-empty; invalidateOptionsMenu calls re-run this.
        menu.findItem(R.id.start_queue).isVisible = !running && presenter.getDownloads().isNotEmpty()
        menu.findItem(R.id.pause_queue).isVisible = running
        menu.findItem(R.id.clear_queue).isVisible = presenter.getDownloads().isNotEmpty()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val context = applicationContext ?: return false
        when (item.itemId) {
            R.id.start_queue -> DownloadService.start(context)
            // Both pause and clear stop the service before changing the queue through the
            // presenter.
            R.id.pause_queue -> {
                DownloadService.stop(context)
                presenter.pauseDownloads()
            }
            R.id.clear_queue -> {
                DownloadService.stop(context)
                presenter.clearQueue()
            }
        }
        // Known actions still fall through to the superclass result instead of returning true.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops every running progress poller so none keeps ticking after the activity is gone.
        subscriptions.values.forEach {
            it.unsubscribe()
        }
        subscriptions.clear()
        adapter = null
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.label_download_queue)
    }

    fun setDownloads(downloads: List<DownloadRow>) {
        // The menu and empty view are updated from the presenter's queue before the new rows are
        // shown.
        invalidateOptionsMenu()
        updateEmptyView()
        adapter?.updateDataSet(downloads)
    }

    override fun onQueueUpdated(position: Int) {
        val adapter = adapter ?: return
        // The position argument isn't read; the whole current row order is rebuilt from index 0 to
        // itemCount - 1.
        presenter.reorder((0 until adapter.itemCount).mapNotNull {
            adapter.getItem(it)?.download
        })
    }
}
