package com.galdedor.mangaslayer.databinding

import android.view.View

/** View binding for the include notification_error_view.xml. */
class NotificationErrorViewBinding(val root: View) {
    companion object {
        fun bind(view: View) = NotificationErrorViewBinding(view)
    }
}
