package com.galdedor.mangaslayer.databinding

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galdedor.mangaslayer.R

/** View binding for the include comment_input_layout.xml. */
class CommentInputLayoutBinding(val root: View, val btnSend: View, val btnBack: View, val remainingText: TextView, val commentInput: EditText) {
    companion object {
        fun bind(view: View) = CommentInputLayoutBinding(
            view,
            view.findViewById(R.id.btn_send),
            view.findViewById(R.id.btn_back),
            view.findViewById(R.id.remaining_text),
            view.findViewById(R.id.comment_input)
        )
    }
}
