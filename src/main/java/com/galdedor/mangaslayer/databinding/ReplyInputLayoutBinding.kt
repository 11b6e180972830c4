package com.galdedor.mangaslayer.databinding

import android.view.View
import android.widget.EditText
import com.galdedor.mangaslayer.R

/** View binding for the include reply_input_layout.xml. */
class ReplyInputLayoutBinding(val root: View, val sendButton: View, val backButton: View, val replyInput: EditText) {
    companion object {
        fun bind(view: View) = ReplyInputLayoutBinding(
            view,
            view.findViewById(R.id.send_button),
            view.findViewById(R.id.back_button),
            view.findViewById(R.id.reply_input)
        )
    }
}
