/*
 * Inflates the password-reset form and finds its email field and send action once, at
 * construction.
 */
package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.galdedor.mangaslayer.R

/** View binding for fragment_reset_password.xml. */
class FragmentResetPasswordBinding(val root: View) {
    val email: EditText = root.findViewById(R.id.email)
    val actionSend: View = root.findViewById(R.id.action_send)
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentResetPasswordBinding(inflater.inflate(R.layout.fragment_reset_password, parent, attach))
    }
}
