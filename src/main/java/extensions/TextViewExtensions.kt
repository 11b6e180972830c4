package extensions

import android.widget.TextView

/** Shows [text], or [default] when it is null or empty. */
fun TextView.setTextOrDefault(text: String?, default: String) {
    this.text = if (text.isNullOrEmpty()) default else text
}
