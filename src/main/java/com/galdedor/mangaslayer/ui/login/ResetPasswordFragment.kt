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

/** Asks the API to mail a password reset link, then goes back to sign-in. */
class ResetPasswordFragment : Fragment() {
    private val authViewModel: AuthViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentResetPasswordBinding.inflate(inflater, container, false)
        val progressDialog = ProgressDialog(requireActivity())
        binding.actionSend.setOnClickListener {
            val email = binding.email.text.toString().trim()
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                binding.email.error = getString(R.string.enter_valid_email)
                return@setOnClickListener
            }
            progressDialog.show()
            viewLifecycleOwner.lifecycleScope.launch {
                val response = runCatching { authViewModel.resetPassword(email) }.getOrNull()
                progressDialog.dismiss()
                val sent = response?.success == true
                requireContext().toast(response?.message ?: getString(if (sent) R.string.reset_password_sent else R.string.unknown_error_occurred))
                if (sent) findNavController().popBackStack()
            }
        }
        return binding.root
    }
}
