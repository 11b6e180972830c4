/*
 * Builds a Google sign-in client lazily, requesting an ID token for the app's web client id and
 * the user's email, then launches its intent with RC_SIGN_IN. The result goes to the first primary
 * navigation fragment found among the activity's fragments. If no fragment has one, the result
 * goes to the activity itself, so whichever receives it must handle RC_SIGN_IN in
 * onActivityResult.
 */
package auth

import androidx.fragment.app.FragmentActivity
import com.galdedor.mangaslayer.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/** Starts Google sign-in from the fragment on screen, whose onActivityResult gets RC_SIGN_IN. */
class SignInHelper(private val activity: FragmentActivity) {

    private val client by lazy {
        GoogleSignIn.getClient(
            activity,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        )
    }

    @Suppress("DEPRECATION")
    fun signIn() {
        val fragment = activity.supportFragmentManager.fragments
            .firstNotNullOfOrNull { it.childFragmentManager.primaryNavigationFragment }
        if (fragment != null) fragment.startActivityForResult(client.signInIntent, RC_SIGN_IN)
        else activity.startActivityForResult(client.signInIntent, RC_SIGN_IN)
    }

    companion object {
        const val RC_SIGN_IN = 1000
    }
}
