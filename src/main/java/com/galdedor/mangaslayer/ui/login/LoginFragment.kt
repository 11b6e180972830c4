/*
 * Signs the user in either with a username and password or with a Google ID token, and exchanges
 * either one through AuthViewModel for a JWT. Both paths end in saveJwtToken followed by
 * fetchUserInfo. That pair stores the token under "jwt_token", the key AuthActivity reads at
 * start-up, then loads and caches the user profile and finishes the hosting activity. Every
 * failure is routed to showLoginError or a toast, and each of these dismisses the progress dialog.
 * The view binding exists only between onCreateView and onDestroyView.
 */
package com.galdedor.mangaslayer.ui.login

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import auth.SignInHelper
import com.galdedor.mangaslayer.data.model.user.TokenRequest
import com.galdedor.mangaslayer.data.model.user.User
import com.galdedor.mangaslayer.databinding.FragmentLoginBinding
import com.galdedor.mangaslayer.ui.main.MainViewModel
import com.galdedor.mangaslayer.utils.DownloadChaptersChecker
import com.auth0.android.jwt.JWT
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import dagger.hilt.android.AndroidEntryPoint
import dialog.ProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import utils.toJson
import utils.toast
import javax.inject.Inject

@AndroidEntryPoint
class LoginFragment : Fragment() {

    /**
     * Nullable so that the view can be released in onDestroyView.
     */
    private var binding: FragmentLoginBinding? = null
    private val authViewModel: AuthViewModel by viewModels()
    /**
     * Used only for its authRepository when loading user info after login.
     */
    private val mainViewModel by viewModels<MainViewModel>()
    private lateinit var progressDialog: ProgressDialog
    private lateinit var signInHelper: SignInHelper

    @Inject
    lateinit var preferences: SharedPreferences

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentLoginBinding.inflate(inflater, container, false)
        progressDialog = ProgressDialog(requireActivity())
        signInHelper = SignInHelper(requireActivity())
        // A non-empty mail parameter from the activity's launch URI pre-fills the username field.
        activity?.intent?.data?.getQueryParameter("mail")?.let {
            if (it.isNotEmpty()) {
                binding!!.username.setText(it)
            }
        }
        binding!!.actionSignIn.setOnClickListener {
            // Runs in the fragment's lifecycleScope, so the request is cancelled if the fragment
            // is destroyed.
            lifecycleScope.launch {
                val user =
                    User(
                        binding!!.username.text.toString(),
                        binding!!.password.text.toString()
                    )
                // When the entered user is not valid, nothing happens: no dialog is shown and no
                // message appears.
                if (user.isValid()) {
                    progressDialog.show()
                    try {
                        // A blank Authorization value counts as a server error. Any thrown
                        // exception, such as a network failure, is reported with its own message.
                        val jwtToken = authViewModel.login(user).Authorization
                        if (jwtToken.isBlank())
                            showLoginError("هناك خطأ علي السيرفر تواصل مع الإدارة")
                        else {
                            // The token is saved before the user info request is made.
                            saveJwtToken(jwtToken)
                            fetchUserInfo()
                        }
                    } catch (e: Exception) {
                        showLoginError(e.message)
                    }
                }
            }
        }
        binding!!.actionForgotPassword.setOnClickListener {
            findNavController().navigate(LoginFragmentDirections.actionLoginFragmentToResetPasswordFragment())
        }
        binding!!.googleSignIn.setOnClickListener {
            signInHelper.signIn()
        }
        binding!!.actionRegister.setOnClickListener {
            findNavController().navigate(LoginFragmentDirections.actionLoginFragmentToSignUpFragment())
        }
        // Only AuthActivity gets the Up arrow enabled here, because the fragment may be hosted
        // elsewhere.
        if (activity is AuthActivity) {
            (activity as AuthActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        return binding!!.root
    }

    /**
     * Converts a failed profile request into null plus a toast. The dialog is dismissed either
     * way. Only on success is the JSON cached and the activity finished, which returns to whatever
     * started the auth flow.
     */
    private suspend fun fetchUserInfo() {
        val userInfo = try {
            mainViewModel.authRepository.getUserInfo()
        } catch (e: Exception) {
            activity?.toast("فشل في جلب المستخدم: ${e.message}")
            null
        }
        if (userInfo != null) {
            val userJson = userInfo.toJson()
            // Stored as a JSON string under "user_info".
            getUserPreferences().edit().putString("user_info", userJson).apply()
            progressDialog.dismiss()
            activity?.finish()
        } else progressDialog.dismiss()
    }

    private fun isReloginRequired(newToken: String?): Boolean {
        var relogin = true
        val state = getUserPreferences().getString("old_jwt_token", null)
        if (state != null && newToken != null)
            try {
                val oldToken = JWT(state.trim().removePrefix("Bearer "))
                val newTokenObj = JWT(newToken)
                val oldExpiration = oldToken.getClaim("exp").asLong()
                if (oldExpiration != null) {
                    val oldId = oldToken.getClaim("id").asString()
                    if (oldId != null) {
                        val newId = newTokenObj.getClaim("id").asString()
                        if (newId != null) {
                            val isValidExp = oldExpiration >= System.currentTimeMillis() / 1000
                            val isSameId = newId == oldId
                            relogin = !(isValidExp && isSameId)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        return relogin
    }


    private suspend fun saveJwtToken(token: String) {
        // The "Bearer " prefix is added here, and AuthActivity strips it again before decoding.
        // Any "old_jwt_token" entry is removed at the same time.
        getUserPreferences().edit().putString("jwt_token", "Bearer $token").apply()
        getUserPreferences().edit().remove("old_jwt_token").apply()
        // Called on the main dispatcher with the hosting activity. requireActivity throws if the
        // fragment is no longer attached.
        withContext(Dispatchers.Main) {
            DownloadChaptersChecker.listenForDownloadChapters(requireActivity())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun getUserPreferences(): SharedPreferences {
        return preferences
    }

    /**
     * A null message still appears in the toast, as the text "null".
     */
    private fun showLoginError(message: String?) {
        progressDialog.dismiss()
        activity?.toast("فشل تسجيل الدخول: $message")
    }

    // لتسجيل الدخول باستخدام جوجل
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only RC_SIGN_IN is handled here; every result still reaches super below.
        if (requestCode == SignInHelper.RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                // The Google account's ID token is wrapped in a TokenRequest for the backend
                // exchange.
                val idToken = TokenRequest(account.idToken)
                lifecycleScope.launch {
                    try {
                        val result = authViewModel.googleLogin(idToken)
                        // On the Google path, the returned Authorization value is saved without
                        // the blank check used for password login.
                        saveJwtToken(result.Authorization)
                        fetchUserInfo()
                    } catch (e: Exception) {
                        showLoginError(e.message)
                    }
                }
            } catch (e: ApiException) {
                // Google sign-in failures, such as cancellation or configuration errors, go
                // through the same error display.
                showLoginError(e.message)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
