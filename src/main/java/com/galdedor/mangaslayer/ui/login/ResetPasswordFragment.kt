package com.galdedor.mangaslayer.ui.login

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.databinding.FragmentResetPasswordBinding
import dialog.ProgressDialog
import kotlinx.coroutines.launch
import utils.toast

/** Asks the API to mail a password reset link to the entered address, then goes back to sign-in. */
class ResetPasswordFragment : Fragment() {

    private var binding: FragmentResetPasswordBinding? = null
    private val authViewModel: AuthViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentResetPasswordBinding.inflate(inflater, container, false)
        this.binding = binding
        val progressDialog = ProgressDialog(requireActivity())
        binding.actionSend.setOnClickListener {
            val email = binding.email.text.toString().trim()
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                binding.email.error = getString(R.string.enter_valid_email)
                return@setOnClickListener
            }
            progressDialog.show()
            lifecycleScope.launch {
                val response = try {
                    authViewModel.resetPassword(email)
                } catch (e: Exception) {
                    null
                }
                progressDialog.dismiss()
                val context = context ?: return@launch
                if (response?.success == true) {
                    context.toast(response.message ?: getString(R.string.reset_password_sent))
                    findNavController().popBackStack()
                } else {
                    context.toast(response?.message ?: getString(R.string.unknown_error_occurred))
                }
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
