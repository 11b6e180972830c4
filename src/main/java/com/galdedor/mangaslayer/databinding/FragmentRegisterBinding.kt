package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.galdedor.mangaslayer.R
import com.google.android.material.textfield.TextInputLayout

/** View binding for fragment_register.xml. */
class FragmentRegisterBinding(
    val root: View,
    val actionSignUp: View,
    val fullName: EditText,
    val email: EditText,
    val password: EditText,
    val passwordConfirm: EditText,
    val emailContainer: TextInputLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentRegisterBinding =
            bind(inflater.inflate(R.layout.fragment_register, parent, attach))

        fun inflate(inflater: LayoutInflater): FragmentRegisterBinding = inflate(inflater, null, false)

        fun bind(view: View) = FragmentRegisterBinding(
            view,
            view.findViewById(R.id.action_sign_up),
            view.findViewById(R.id.full_name),
            view.findViewById(R.id.email),
            view.findViewById(R.id.password),
            view.findViewById(R.id.password_confirm),
            view.findViewById(R.id.email_container)
        )
    }
}
