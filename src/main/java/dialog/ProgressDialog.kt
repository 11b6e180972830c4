/*
 * Wraps an AlertDialog holding a spinner and a text view; showProgressDialog sets the text before
 * showing.
 */
package dialog

import android.app.Activity
import android.app.AlertDialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A modal progress dialog: a spinner and an optional message. */
class ProgressDialog(activity: Activity) {

    private val message = TextView(activity).apply { setPadding(32, 0, 0, 0) }

    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setView(LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(activity))
            addView(message)
        })
        .setCancelable(false)
        .create()

    fun show() = dialog.show()
    fun dismiss() = dialog.dismiss()
    /**
     * Same effect as dismiss.
     */
    fun dismissProgressDialog() = dialog.dismiss()

    fun showProgressDialog(text: String) {
        message.text = text
        dialog.show()
    }
}
