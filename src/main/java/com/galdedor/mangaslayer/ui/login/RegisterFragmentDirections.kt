package com.galdedor.mangaslayer.ui.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galdedor.mangaslayer.R

/** Safe Args' directions for auth_nav_graph. */
class RegisterFragmentDirections private constructor() {
    companion object {
        fun actionRegisterFragmentToLoginFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_registerFragment_to_loginFragment)
    }
}
