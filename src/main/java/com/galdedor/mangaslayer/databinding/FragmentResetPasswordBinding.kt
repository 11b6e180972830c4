package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.galdedor.mangaslayer.R

/** View binding for fragment_reset_password.xml. */
class FragmentResetPasswordBinding(val root: View, val email: EditText, val actionSend: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentResetPasswordBinding =
            bind(inflater.inflate(R.layout.fragment_reset_password, parent, attach))

        fun inflate(inflater: LayoutInflater): FragmentResetPasswordBinding = inflate(inflater, null, false)

        fun bind(view: View) = FragmentResetPasswordBinding(view, view.findViewById(R.id.email), view.findViewById(R.id.action_send))
    }
}
