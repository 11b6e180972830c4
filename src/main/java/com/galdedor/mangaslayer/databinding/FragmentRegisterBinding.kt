/*
 * Inflates the sign-up form and finds its name, email and two password fields, the submit action
 * and the email field's container.
 */
package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.galdedor.mangaslayer.R

/** View binding for fragment_register.xml. */
class FragmentRegisterBinding(val root: View) {
    val actionSignUp: View = root.findViewById(R.id.action_sign_up)
    val fullName: EditText = root.findViewById(R.id.full_name)
    val email: EditText = root.findViewById(R.id.email)
    val password: EditText = root.findViewById(R.id.password)
    val passwordConfirm: EditText = root.findViewById(R.id.password_confirm)
    /**
     * Binds the TextInputLayout around the email field, so an error or hint can be set on the
     * container rather than on the EditText.
     */
    val emailContainer: TextInputLayout = root.findViewById(R.id.email_container)
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentRegisterBinding(inflater.inflate(R.layout.fragment_register, parent, attach))
    }
}
