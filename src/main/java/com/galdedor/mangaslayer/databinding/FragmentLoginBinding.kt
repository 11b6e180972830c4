/*
 * Inflates the sign-in form and finds its two text fields and four clickable actions once, when
 * the binding is created.
 */
package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.galdedor.mangaslayer.R

/** View binding for fragment_login.xml. */
class FragmentLoginBinding(val root: View) {
    val username: EditText = root.findViewById(R.id.username)
    val password: EditText = root.findViewById(R.id.password)
    /**
     * The actions are typed only as View, which is enough for click listeners; anything more
     * specific needs a cast.
     */
    val actionSignIn: View = root.findViewById(R.id.action_sign_in)
    val actionForgotPassword: View = root.findViewById(R.id.action_forgot_password)
    val googleSignIn: View = root.findViewById(R.id.google_sign_in)
    val actionRegister: View = root.findViewById(R.id.action_register)
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentLoginBinding(inflater.inflate(R.layout.fragment_login, parent, attach))
    }
}
