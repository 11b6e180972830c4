/*
 * Answers whether the device is online, via the context's isOnline extension.
 */
package net

import android.content.Context
import utils.isOnline

class NetworkHelper(private val context: Context) {
    fun isOnline(): Boolean = context.isOnline()
}
