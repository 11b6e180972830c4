/*
 * Builds the sign-up screen: it checks the form fields in a fixed order, sends them as a JSON body
 * through AuthViewModel.register, and reacts to the response's messageCode. A click on the sign-up
 * button runs the whole path. The first failing check puts an error on its field and stops.
 * Otherwise a progress dialog is shown and the request is sent. The observed response dismisses
 * that dialog and then shows a confirmation dialog leading to the login screen, puts the server
 * message on the email field, or shows a toast.
 */
package com.galdedor.mangaslayer.ui.login

import android.app.AlertDialog
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.databinding.FragmentRegisterBinding
import dagger.hilt.android.AndroidEntryPoint
import helpers.ProgressHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

@AndroidEntryPoint
class RegisterFragment : Fragment() {

    private var _binding: FragmentRegisterBinding? = null
    /**
     * Non-null view of _binding, which throws if it is read before onCreateView or after
     * onDestroyView has cleared it.
     */
    private val binding get() = _binding!!
    private lateinit var progressHelper: ProgressHelper
    private val viewModel: AuthViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRegisterBinding.inflate(inflater, container, false)
        progressHelper = ProgressHelper(requireActivity())
        // The confirmation dialog is built once per view creation and only shown for the message_0
        // code; its positive button navigates to the login fragment.
        val cnfDlg =
            AlertDialog.Builder(requireActivity(), R.style.Confirmation_Dialog_Theme).create()
        with(cnfDlg) {
            setCancelable(true)
            setMessage(getString(R.string.activation_email_confirmation))
            setButton(AlertDialog.BUTTON_POSITIVE, "حسنا") { _, _ ->
                findNavController().navigate(RegisterFragmentDirections.actionRegisterFragmentToLoginFragment())
            }
        }

        binding.actionSignUp.setOnClickListener {
            binding.run {
                // Checks run top to bottom, and the first failing one sets its field's error and
                // returns from the click listener, so a click shows at most one error and sends
                // nothing.
                when {
                    fullName.text.isNullOrEmpty() -> {
                        fullName.error = "أدخل اسمك رباعي"
                        return@setOnClickListener
                    }
                    email.text.isNullOrEmpty() -> {
                        email.error = "أدخل عنوان البريد الإلكتروني الخاص بك"
                        return@setOnClickListener
                    }
                    !Patterns.EMAIL_ADDRESS.matcher(email.text.toString()).matches() -> {
                        email.error = "أدخل عنوان بريد إلكتروني صالح"
                        return@setOnClickListener
                    }
                    password.text.isNullOrEmpty() -> {
                        password.error = "أدخل كلمة المرور الخاصة بك"
                        return@setOnClickListener
                    }
                    // Passwords of five characters or fewer are rejected: "abcde" (length 5) stops
                    // here, while "abcdef" (length 6) passes.
                    password.text.toString().length <= 5 -> {
                        password.error = "أدخل كلمة مرور قصيرة"
                        return@setOnClickListener
                    }
                    passwordConfirm.text.isNullOrEmpty() -> {
                        passwordConfirm.error = "أدخل تأكيد كلمة المرور الخاص بك"
                        return@setOnClickListener
                    }
                    password.text.toString() != passwordConfirm.text.toString() -> {
                        passwordConfirm.error = "تأكيد كلمة المرور غير متطابق."
                        return@setOnClickListener
                    }
                }


                requireActivity().runOnUiThread {
                    progressHelper.showProgressDialog("synchronizing with the database...")
                }
                // The keys fullName, email, password and cPassword carry the raw field texts, and
                // the JSON string becomes an OkHttp body typed application/json.
                val jsonObject = JSONObject()
                jsonObject.put("fullName", fullName.text.toString())
                jsonObject.put("email", email.text.toString())
                jsonObject.put("password", password.text.toString())
                jsonObject.put("cPassword", passwordConfirm.text.toString())
                val requestBody =
                    jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

                // Observed with viewLifecycleOwner, so the callback stops once the view is
                // destroyed; the progress dialog is dismissed before the code is looked at,
                // whatever the code is.
                viewModel.register(requestBody).observe(viewLifecycleOwner) { response ->
                    requireActivity().runOnUiThread {
                        progressHelper.dismissProgressDialog()
                    }
                    // message_0 opens the confirmation dialog, message_1 copies response.message
                    // onto the email field as both helper text and error, and any other value
                    // shows a generic toast.
                    when (response.messageCode) {
                        "message_0" -> {
                            requireActivity().runOnUiThread {
                                cnfDlg.show()
                            }
                        }
                        "message_1" -> {
                            requireActivity().runOnUiThread {
                                emailContainer.helperText = response.message
                                email.error = response.message
                            }
                        }
                        else -> {
                            Toast.makeText(
                                requireContext(),
                                "خطأ غير معروف الرجاء المحاولة مرة أخرى.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the view tree while the fragment itself may live on, so
        // binding must not be read after this point.
        _binding = null
    }
}
