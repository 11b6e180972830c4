package com.galdedor.mangaslayer.ui.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galdedor.mangaslayer.R

/** Safe Args' directions for auth_nav_graph. */
class LoginFragmentDirections private constructor() {
    companion object {
        fun actionLoginFragmentToResetPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_resetPasswordFragment)

        fun actionLoginFragmentToSignUpFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_signUpFragment)
    }
}
