package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galdedor.mangaslayer.R

/** View binding for activity_notification.xml. */
class ActivityNotificationBinding(val root: View, val notificationRec: RecyclerView, val toolbar: Toolbar, val errorView: NotificationErrorViewBinding, val progressBar: View, val emptyListLayout: NotificationEmptyListBinding, val supportRefreshLayout: SwipeRefreshLayout) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityNotificationBinding {
            val view = inflater.inflate(R.layout.activity_notification, parent, attach)
            return bind(view)
        }

        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        fun bind(view: View) = ActivityNotificationBinding(
            view,
            view.findViewById(R.id.notification_rec),
            view.findViewById(R.id.toolbar),
            NotificationErrorViewBinding.bind(view.findViewById(R.id.error_view)),
            view.findViewById(R.id.progress_bar),
            NotificationEmptyListBinding.bind(view.findViewById(R.id.empty_list_layout)),
            view.findViewById(R.id.support_refresh_layout)
        )
    }
}
