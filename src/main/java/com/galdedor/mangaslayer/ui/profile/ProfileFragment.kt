/*
 * Shows the signed-in user's name, avatar and a pie chart of list counts, and lets the user pick a
 * new avatar or sign out. onCreateView inflates the binding, starts bindProfile, wires the click
 * listeners and, unless already flagged, sends the stored Firebase identifiers through
 * mainViewModel.login. bindProfile picks the user from the network or the cached user_info JSON,
 * then builds the chart. uploadAvatar copies the picked image to a cache file, uploads it and
 * patches profileImage in user_info. The binding is only valid between onCreateView and
 * onDestroyView, and the user_info key in sharedPreferences is shared by every path.
 */
package com.galdedor.mangaslayer.ui.profile

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import android.preference.PreferenceManager

import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.model.user.User
import com.galdedor.mangaslayer.domain.model.config.FirebaseData
import com.galdedor.mangaslayer.ui.main.MainViewModel
import com.galdedor.mangaslayer.ui.mylist.UserViewModel
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint

import com.galdedor.mangaslayer.databinding.FragmentProfileBinding

import dialog.LoadingDialog

import preferences.PreferencesHelper

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import utils.isOnline
import utils.loadImage
import utils.toJson
import utils.toStatKey
import utils.toast
import java.io.File

@AndroidEntryPoint
class ProfileFragment : Fragment() {

    private var _binding: FragmentProfileBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so callbacks that touch views
     * must run while the view exists.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    private lateinit var loadingDialog: LoadingDialog

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    /**
     * putString with a null value removes the key, so the token and cached user are dropped and
     * user_id is set to -1; apply writes asynchronously.
     */
    private fun resetLoginState() {
        val preferences = sharedPreferences.edit()
        preferences.putString("jwt_token", null)
        preferences.putString("user_info", null)
        preferences.putInt("user_id", -1)
        preferences.apply()
    }

    companion object {
        const val FLAG_NONE = 0
    }

    /**
     * Both view models are scoped to this fragment through viewModels().
     */
    private val viewModel: UserViewModel by viewModels()

    private val mainViewModel: MainViewModel by viewModels()

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created; a null uri means the picker was cancelled and nothing happens.
     */
    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        uri?.let {
            // Shows the local image at once, before the upload finishes.
            binding.userAvatar.setImageURI(it)
            uploadAvatar(it)
        }
    }

    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK result reloads the profile.
                viewLifecycleOwner.lifecycleScope.launch { bindProfile() }
            }
        }

    /**
     * Reloads the profile whatever the sign-in flow returned.
     */
    private val loginLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { _ ->
            viewLifecycleOwner.lifecycleScope.launch { bindProfile() }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentProfileBinding.inflate(inflater, container, false)

        loadingDialog = LoadingDialog(requireActivity())

        // Runs on the view lifecycle scope, so it is cancelled with the view and cannot touch a
        // nulled binding.
        viewLifecycleOwner.lifecycleScope.launch {
            bindProfile()
        }


        binding.userFullNameEditAction.setOnClickListener {
        }

        binding.actionSignOut.setOnClickListener {
            // Clears the stored session before finishing the host activity.
            resetLoginState()
            activity?.finish()
        }

        binding.actionEditAvatar.setOnClickListener {
            imagePickerLauncher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
        }

        lifecycleScope.launch {
        }


        // The Firebase identifiers are sent only once
        if (preferencesHelper.preferences.getBoolean("is_data_collected", false)) {
            // Returning early skips the identifier send below.
            return binding.root
        }

        val firebaseId = preferencesHelper.preferences.getString("firebaseId", null)
        val fcmToken = preferencesHelper.preferences.getString("FcmToken", null)

        // Either identifier may be null and is passed as is.
        try {
            mainViewModel.login(FirebaseData(fcmToken, firebaseId))
            // The flag is set only when login returns without throwing; an exception leaves it
            // false, so the next opening of the screen tries again.
            preferencesHelper.preferences.edit().putBoolean("is_data_collected", true).apply()
        } catch (e: Exception) {

        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private suspend fun bindProfile() {
        val keys = listOf("favorite", "watching", "will_watch", "watched", "no_watch")
        val entry = mutableListOf<PieEntry>()

        // Hides the content behind the progress view until the chart is built.
        binding.progress.visibility = View.VISIBLE;binding.profileContent.visibility = View.GONE

        // Read the cached user, or fetch it and refresh the cache
        val hostActivity = activity
        // With no activity or no connection, only the cached JSON is used, yielding null if
        // nothing is cached.
        val userState = if (hostActivity == null || !hostActivity.isOnline()) {
            val string = sharedPreferences.getString("user_info", null)
            if (string != null) Gson().fromJson(string, User::class.java) else null
        } else {
            // fetchUser turns failures into null, which falls back to the cached user before the
            // cache is rewritten.
            val user = withContext(Dispatchers.IO) { fetchUser() }
                ?: sharedPreferences.getString("user_info", null)?.let { Gson().fromJson(it, User::class.java) }
            sharedPreferences.edit().putString("user_info", user.toJson()).apply()
            user
        }

        binding.username.text = userState?.name
        binding.userFullName.text = userState?.name
        binding.userAvatar.loadImage(userState?.profileImage) { }
        // Each stat string must contain a colon, else parts[1] throws; for example "watching:12"
        // yields the key from toStatKey("watching") and the count 12. associate keeps the last
        // value for a duplicate key, and a non-numeric count becomes null.
        userState?.userListStats?.let { stats ->
            val counts = stats.associate {
                val parts = it.split(":")
                parts[0].trim().toStatKey() to parts[1].toLongOrNull()
            }

            // Orders slices by their position in keys; a key not in that list gets index -1 and
            // sorts first. toMap keeps that order.
            counts.toList().sortedBy { keys.indexOf(it.first) }.toMap().forEach {
                // A null count becomes a zero slice.
                val percentToSet: Float = it.value?.toFloat() ?: 0f
                entry.add(
                    PieEntry(
                        percentToSet,
                        StringBuilder().apply {
                            append(
                                when (it.key) {
                                    "watching" -> this@ProfileFragment.requireActivity()
                                        .getString(R.string.currently_watching)

                                    "will_watch" -> this@ProfileFragment.requireActivity()
                                        .getString(R.string.plan_to_watch)

                                    "no_watch" -> this@ProfileFragment.requireActivity()
                                        .getString(R.string.not_interested)

                                    "favorite" -> this@ProfileFragment.requireActivity()
                                        .getString(R.string.nav_my_favourites)

                                    "watched" -> this@ProfileFragment.requireActivity()
                                        .getString(R.string.watched)

                                    else -> null
                                }
                            )
                            append(" : ")
                            append(it.value)
                        }.toString()
                    )
                )
            }
        }
        // Dark mode is read from the default preferences file, not from the injected
        // sharedPreferences.
        val host = requireActivity()
        val isThemeDark =
            host.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(host), Activity.MODE_PRIVATE)
                .getBoolean("isDark", false)


        val dataSet = PieDataSet(entry, "")
        with(dataSet) {
            sliceSpace = 3f
            // Colors are applied to slices by index, so five known keys use the first five.
            colors = listOf(
                Color.parseColor("#c26fc1ea"),
                Color.parseColor("#c248c76d"),
                Color.parseColor("#c2f7464a"),
                Color.parseColor("#c29256f3"),
                Color.parseColor("#c2c956f3"),
                Color.parseColor("#c2fba640")
            )
        }
        val data = PieData(dataSet)
        // Highlighting is turned off on both the data and the data set.
        data.setHighlightEnabled(false)
        dataSet.isHighlightEnabled = false

        binding.userStatsBarChart.apply {
            isEnabled = false
            with(description) {
                isEnabled = false
            }
            holeRadius = 58f
            transparentCircleRadius = 61f

            rotation = 0.0f
            isRotationEnabled = false
            isHighlightPerTapEnabled = false

            setRotationAngle(0.0f)

            setHoleColor(Color.TRANSPARENT)
            // Slices are drawn as shares of the total, e.g. counts 3 and 1 give 75% and 25%, while
            // the legend labels keep the raw counts.
            setUsePercentValues(true)

            setDrawEntryLabels(false)

            // The 50f right offset leaves room for the vertical legend placed outside the chart on
            // the right.
            setExtraOffsets(0f, 0f, 50f, 0f)


            with(legend) {
                verticalAlignment = Legend.LegendVerticalAlignment.TOP
                horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
                orientation = Legend.LegendOrientation.VERTICAL
                setDrawInside(false)
                xEntrySpace = 0f
                yEntrySpace = 0f
                yOffset = 0f

                // Only the dark theme overrides the legend text color; otherwise the library
                // default stays.
                if (isThemeDark) setTextColor(Color.parseColor("#ffffff"))
            }
            this.data = data

            invalidate()
        }
        // Reveals the finished profile.
        binding.progress.visibility = View.GONE;binding.profileContent.visibility = View.VISIBLE

    }

    /**
     * Copies the picked image to the cache, uploads it as the avatar and keeps the new URL in the
     * cached user_info, which the drawer header reads.
     */
    private fun uploadAvatar(uri: Uri) {
        // Every failure inside the try becomes Result.failure, so the dialog is always dismissed
        // below.
        loadingDialog.show()
        viewLifecycleOwner.lifecycleScope.launch {
            // The application context is used for file access and the toast.
            val context = requireContext().applicationContext
            val result = try {
                val file = withContext(Dispatchers.IO) {
                    // The same cache file name is reused, so each upload overwrites the last copy;
                    // use closes both streams, and a null input stream throws and is caught below.
                    File(context.cacheDir, "avatar_upload").also { file ->
                        context.contentResolver.openInputStream(uri)!!.use { input ->
                            file.outputStream().use { input.copyTo(it) }
                        }
                    }
                }
                // The result's value supplies the new profileImage.
                viewModel.uploadImage(file)
            } catch (e: Exception) {
                Result.failure(e)
            }
            loadingDialog.dismiss()
            result.onSuccess { cover ->
                val user = sharedPreferences.getString("user_info", null)?.let { Gson().fromJson(it, User::class.java) }
                // The cache is patched only when a cached user already exists.
                if (user != null) sharedPreferences.edit().putString("user_info", user.copy(profileImage = cover.profileImage).toJson()).apply()
            }.onFailure {
                context.toast(R.string.profile_avatar_failed)
            }
        }
    }

    /**
     * Converts any exception from getUser into null so that bindProfile can fall back to the
     * cache.
     */
    private suspend fun fetchUser(): User? {
        return try {
            mainViewModel.getUser()
        } catch (e: Exception) {
            null
        }
    }


}
