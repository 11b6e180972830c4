/*
 * Sits between DownloadController and DownloadManager. onCreate subscribes to the manager's queue
 * and delivers it, as DownloadRow items, to whichever view is attached. The other methods pass the
 * status and progress streams and the queue commands straight through to the manager.
 */
package queue

import android.os.Bundle
import base.DownloadRow
import com.galdedor.mangaslayer.data.download.DownloadManager
import com.galdedor.mangaslayer.ui.download.DownloadController
import model.DownloadItem
import nucleus.presenter.RxPresenter
import rx.android.schedulers.AndroidSchedulers
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** DownloadController's presenter: the queue, its status and progress, and its commands. */
class DownloadPresenter : RxPresenter<DownloadController>() {
    /**
     * Looked up in Injekt when the presenter is built, so a DownloadManager binding must exist by
     * then.
     */
    private val downloadManager: DownloadManager = Injekt.get()

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // The latest queue reaches the view whenever it is attached.
        add(downloadManager.queueObservable()
            .map { items -> items.map { DownloadRow(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .compose(deliverLatestCache<List<DownloadRow>>())
            .subscribe(split<List<DownloadRow>> { view, rows -> view.setDownloads(rows) }))
    }

    fun getStatusObservable() = downloadManager.statusObservable()

    fun getUpdateObservable() = downloadManager.progressObservable()

    fun getDownloads() = downloadManager.queue

    /**
     * The manager reorders by Download rows, so the items are unwrapped in their new order.
     */
    fun reorder(items: List<DownloadItem>) = downloadManager.reorder(items.map { it.download })

    fun cancelDownload(item: DownloadItem) = downloadManager.cancel(item.download)

    fun pauseDownloads() = downloadManager.pause()

    fun clearQueue() = downloadManager.clear()
}
