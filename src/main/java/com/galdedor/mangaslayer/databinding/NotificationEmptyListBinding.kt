package com.galdedor.mangaslayer.databinding

import android.view.View

/** View binding for the include notification_empty_list.xml. */
class NotificationEmptyListBinding(val root: View) {
    companion object {
        fun bind(view: View) = NotificationEmptyListBinding(view)
    }
}
