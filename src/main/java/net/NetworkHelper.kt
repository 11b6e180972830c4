package net

import android.content.Context
import utils.isOnline

/** Network state for the app's screens. */
class NetworkHelper(private val context: Context) {
    fun isOnline(): Boolean = context.isOnline()
}
