/*
 * Holds an activity wrapper and a helper that copies text to the clipboard and confirms it with a
 * toast.
 */
package com.galdedor.mangaslayer.ui.settings

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.galdedor.mangaslayer.R
import utils.toast

class SettingsHelper(val activity: Activity)

/** Puts [text] on the clipboard under [label] and says so. */
fun copyToClipboard(context: Context, label: String, text: String) {
    context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(label, text))
    /**
     * The toast message embeds the copied text itself.
     */
    context.toast(context.getString(R.string.copied_to_clipboard, text))
}
