/*
 * Inflates the notification screen and finds the list, toolbar, loading and refresh views. The
 * error and empty includes are wrapped in bindings that hold only the include's root, so a caller
 * can show or hide each include whole.
 */
package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galdedor.mangaslayer.R

/** View binding of activity_notification.xml and its two includes. */
class ActivityNotificationBinding(val root: View) {
    val notificationRec: RecyclerView = root.findViewById(R.id.notification_rec)
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    /**
     * Found by the include's id, which is the view the wrapper receives as its root.
     */
    val errorView = NotificationErrorViewBinding(root.findViewById(R.id.error_view))
    val progressBar: View = root.findViewById(R.id.progress_bar)
    val emptyListLayout = NotificationEmptyListBinding(root.findViewById(R.id.empty_list_layout))
    val supportRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.support_refresh_layout)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityNotificationBinding(inflater.inflate(R.layout.activity_notification, null))
    }
}

class NotificationErrorViewBinding(val root: View)

class NotificationEmptyListBinding(val root: View)
