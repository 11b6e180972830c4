package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.galdedor.mangaslayer.R

/** View binding for fragment_login.xml. */
class FragmentLoginBinding(
    val root: View,
    val username: EditText,
    val password: EditText,
    val actionSignIn: View,
    val actionForgotPassword: View,
    val googleSignIn: View,
    val actionRegister: View
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentLoginBinding =
            bind(inflater.inflate(R.layout.fragment_login, parent, attach))

        fun inflate(inflater: LayoutInflater): FragmentLoginBinding = inflate(inflater, null, false)

        fun bind(view: View) = FragmentLoginBinding(
            view,
            view.findViewById(R.id.username),
            view.findViewById(R.id.password),
            view.findViewById(R.id.action_sign_in),
            view.findViewById(R.id.action_forgot_password),
            view.findViewById(R.id.google_sign_in),
            view.findViewById(R.id.action_register)
        )
    }
}
