/*
 * Runs the settings screen: it wires click handlers for the theme switch, cache size and clearing,
 * data import and export, a feedback email, sharing and a support note, and repaints its own views
 * when applyTheme receives an AppTheme. The dark flag lives under the "isDark" key of the default
 * SharedPreferences file; getAppTheme reads that key, and toggleTheme flips it, starts a
 * ThemeAnimator animation and copies the value into PreferencesHelper. Cache size is measured on
 * the IO dispatcher by the companion helpers and formatted as text, and that text also decides
 * whether clearing is offered. Import and export results come back through activity-result
 * launchers opened from one dialog built in onCreate. A Conductor router sits in a hidden
 * container, and back presses go to onSupportNavigateUp, which pops it or finishes.
 */
package com.galdedor.mangaslayer.ui.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import android.preference.PreferenceManager
import com.galdedor.mangaslayer.BuildConfig
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.databinding.ActivitySettingsBinding
import com.galdedor.mangaslayer.ui.mylist.UserViewModel
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import preferences.PreferencesHelper

@AndroidEntryPoint
class SettingsActivity : AppCompatActivity(), ThemedActivity {
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Bound in onCreate to the default preferences file, the same file getAppTheme opens, so both
     * see the same "isDark" value.
     */
    private lateinit var sharedPreferences: SharedPreferences
    @Inject
    lateinit var preferenceHelper: PreferencesHelper
    /**
     * Copy of "isDark" taken in onCreate only to set the switch's first checked state; later
     * toggles do not update it.
     */
    private var isDark: Boolean? = null

    private lateinit var router:Router
    /**
     * Read by onSupportNavigateUp to choose between popping the router and finishing; nothing
     * shown here sets it to true.
     */
    private  var controllerVisible = false
    private lateinit var settingsHelper: SettingsHelper
    private val userViewModel: UserViewModel by viewModels()

    private var manageDataDialog: AlertDialog? =null


    companion object{
        const val NO_FLAGS = 0
        /**
         * Sums file lengths depth-first. listFiles() returns null for a plain file or an
         * unreadable directory, so those add 0 and an empty cache gives 0.
         */
        fun getFolderSize(file: File): Long {
            var size: Long = 0
            file.listFiles()?.forEach { child ->
                size += if (child.isDirectory) getFolderSize(child) else child.length()
            }
            return size
        }
        // Deletes the contents of the folder; keeps going after a failure and reports whether all succeeded
        fun deleteRecursively(parent: File): Boolean {
            var success = true
            parent.listFiles()?.forEach {
                val deleted = if (it.isDirectory) deleteRecursively(it) else it.delete()
                // Because deleted is computed before the AND, one failed child does not stop the
                // remaining siblings from being tried.
                success = deleted && success
            }
            return success
        }
        /**
         * Takes the largest unit whose threshold the size reaches, with 1024 steps and two
         * decimals. For example, 1,572,864 bytes is below 1024³ but at least 1024², so it prints
         * "1.50 MB", and 512 bytes prints "512 Bytes". The decimal separator follows the default
         * locale.
         */
        suspend  fun calculateCacheSize(context: Activity):String {
            val folder = context.cacheDir

            // The directory walk touches the disk, so it runs on Dispatchers.IO; the caller
            // resumes on its own dispatcher to set text.
            val size = withContext(Dispatchers.IO) { getFolderSize(folder) }
            return when {
                size >= 1024L * 1024L * 1024L -> { // >= 1GB
                    String.format("%.2f GB", size.toFloat() / (1024L * 1024L * 1024L))
                }

                size >= 1024L * 1024L -> { // >= 1MB
                    String.format("%.2f MB", size.toFloat() / (1024L * 1024L))
                }

                size >= 1024L -> { // >= 1KB
                    String.format("%.2f KB", size.toFloat() / 1024L)
                }

                else -> { // < 1KB
                    "$size Bytes"
                }
            }
        }
    }
    private fun showSnackbar(@StringRes snackbarText: Int) {
        val snackbar = Snackbar.make(binding.root, getString(snackbarText), Snackbar.LENGTH_LONG)
        // Snackbar exposes no text-color setter for its message, so the message TextView is found
        // by the Material library's id and recolored.
        val textView: TextView = snackbar.view.findViewById(com.google.android.material.R.id.snackbar_text)
        textView.setTextColor(ContextCompat.getColor(binding.root.context, R.color.main_background))
        snackbar.show()
    }
    /**
     * The contract yields a Boolean; only on true is the list reloaded through UserViewModel
     * before the success message, and a false result shows nothing.
     */
    private  val importLauncher = registerForActivityResult( ImportDataContract()){
        if (it)
            lifecycleScope.launch {
                userViewModel.getAllMangaList()
                showSnackbar(R.string.data_import_success)
            }
    }
    private val exportLauncher =  registerForActivityResult( ExportDataContract()) {
        if (it)
            lifecycleScope.launch {
                userViewModel.getAllMangaList()

                showSnackbar(R.string.data_export_success)
            }
    }
    val pdfLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }
    // Function to launch email client
    private fun sendEmail(email: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val data = Uri.parse("mailto:$email")
        intent.data = data

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Handle the case when no email client is installed
            copyToClipboard(this, email, email)
        }
    }

   /**
    * Milliseconds passed to every ThemeAnimator.animate call in toggleTheme.
    */
   private val exitAnimationDuration = 600L

    /**
     * Only writes to PreferencesHelper; the binding receiver is not used.
     */
    private fun ActivitySettingsBinding.lightThemeUpdate() {
        preferenceHelper.setIsDark(false)
    }
    private fun ActivitySettingsBinding.darkThemeUpdate() {
        preferenceHelper.setIsDark(true)
    }

        /**
         * The direction comes from the stored "isDark" value, not from the switch state, so a
         * click on the switch or on its container flips the stored value. The switch is
         * snapshotted before its checked state changes, the new value is saved with apply() so the
         * write goes to disk in the background, and the last animate argument is true only when
         * moving to dark.
         */
        private fun toggleTheme() {
            val currentScope = CoroutineScope(Dispatchers.Main)

            val materialSwitch = binding.switchTheme
            if (sharedPreferences.getBoolean("isDark", false)) {
                //switch to light theme
                ThemeAnimator.animate(AppTheme(MODE_LIGHT), ThemeAnimator.snapshot(materialSwitch), exitAnimationDuration,false)
                sharedPreferences.edit().putBoolean("isDark", false).apply()
                materialSwitch.isChecked = false
                currentScope.launch {
                    binding.lightThemeUpdate()

                }
            } else {
                //switch to dark theme
                ThemeAnimator.animate(AppTheme(MODE_DARK), ThemeAnimator.snapshot(materialSwitch), exitAnimationDuration,true)

                sharedPreferences.edit().putBoolean("isDark", true).apply()
                materialSwitch.isChecked = true
                currentScope.launch {
                    binding.darkThemeUpdate()

                }
            }
        }

    private fun initSettingsOptionsListener() {
        binding.aboutGroup.setOnClickListener {
            // The feedback row opens the mail client through sendEmail.
            sendEmail("feedback@mail.example")
        }



        binding.share.setOnClickListener {
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, "Step into the world of ScanLator.\n")
                putExtra(
                    Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${BuildConfig.APPLICATION_ID}")
                putExtra(Intent.EXTRA_TITLE, "Where do you read yours?")
                type = "text/plain"

            }

            // Wrapping the send intent in a chooser makes the user pick the target app.
            val  shareIntent = Intent.createChooser(sendIntent,"Share")
            startActivity(shareIntent)
        }
    }

    /**
     * Evaluated from preferences on each call; a missing "isDark" key gives MODE_LIGHT.
     */
    override fun getAppTheme()=
        AppTheme(
            if (getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Activity.MODE_PRIVATE)
                    .getBoolean("isDark", false)) MODE_DARK else MODE_LIGHT
        )


    override fun applyTheme(appTheme: Theme) {
        // A Theme that is not an AppTheme makes this cast throw ClassCastException.
        appTheme as AppTheme

        with(binding) {
            // Only MODE_LIGHT gets the white resource; any other mode falls to the hex color.
            root.setBackgroundColor(
                when (appTheme.mode) {
                    MODE_LIGHT -> ContextCompat.getColor(this@SettingsActivity, R.color.white)
                    else -> Color.parseColor("#212121")


                }
            )
            // The section headers take one hex color for MODE_DARK and another for every other
            // mode.
            general.setTextColor(
                when (appTheme.mode) {
                    MODE_DARK -> Color.parseColor("#FF6D00")
                    else -> {
                        Color.parseColor("#E53935")
                    }
                }
            )
            other.setTextColor(
                when (appTheme.mode) {

                    MODE_DARK -> Color.parseColor("#FF6D00")
                    else -> {
                        Color.parseColor("#E53935")
                    }
                }
            )
            // Every row label takes the text color that AppTheme reports for this context.
            textTheme.setTextColor(appTheme.getTextColor(this@SettingsActivity))
            textExport.setTextColor(appTheme.getTextColor(this@SettingsActivity))
            aboutText.setTextColor(appTheme.getTextColor(this@SettingsActivity))
            textCacheSize.setTextColor(appTheme.getTextColor(this@SettingsActivity))
            textDeleteCache.setTextColor(appTheme.getTextColor(this@SettingsActivity))
            textImageQuality.setTextColor(appTheme.getTextColor(this@SettingsActivity))
            supportText.setTextColor(appTheme.getTextColor(this@SettingsActivity))
            shareText.setTextColor(appTheme.getTextColor(this@SettingsActivity))
            arrayOf(
                separator1,
                separator2,
                separator3,
                separator4,
                separator5,
                separatorSupport
            ).forEach {
                it.setBackgroundColor(
                    when (appTheme.mode) {
                        MODE_DARK -> Color.parseColor("#2E2F33")
                        else -> Color.parseColor("#E6E6E6")
                    }
                )
            }
            // Tint colors line up by index with the state sets below.
            val color = intArrayOf(

                when (appTheme.mode) {
                    MODE_DARK -> Color.parseColor("#FF6D00")
                    else -> {
                        Color.parseColor("#E53935")
                    }
                },
                Color.parseColor("#CCCCCC"),
                Color.parseColor("#CCCCCC")
            )

            // ColorStateList uses the first state set that matches. An enabled, checked thumb
            // takes the accent color; an enabled, unchecked thumb or any disabled thumb takes the
            // grey entry.
            val states: Array<IntArray> = arrayOf(
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked), intArrayOf(
                    android.R.attr.state_enabled, -android.R.attr.state_checked
                ), intArrayOf(-android.R.attr.state_enabled)
            )
            val colorStateList = ColorStateList(states, color)
            binding.switchTheme.thumbTintList = colorStateList

            toolbar.setBackgroundColor(
                when (appTheme.mode) {
                    MODE_DARK -> ContextCompat.getColor(
                        this@SettingsActivity,
                        R.color.purple_200
                    )
                    else -> {
                        Color.parseColor("#E53935")
                    }
                }
            )
            // The status bar icon style is chosen from the same background color that is later
            // written to statusBarColor.
            val statusBarBackground = appTheme.getBackgroundColor(this@SettingsActivity)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window does not paint the status
                // bar itself, so the color set below would not show.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val decorView = window.decorView
                    var systemUiVisibility = decorView.systemUiVisibility
                    systemUiVisibility =
                        if (statusBarBackground.isLight()) { // If background color is light, make the status bar icons dark
                            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which exists from API 23, draws
                            // dark icons. The bit is added or cleared while the other visibility
                            // bits are kept.
                            systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        } else { // If background color is dark, make the status bar icons light
                            systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                        }
                    decorView.systemUiVisibility = systemUiVisibility
                }

            }
            window.statusBarColor = appTheme.getBackgroundColor(this@SettingsActivity)
            val navigationBarBackground = appTheme.getBackgroundColor(this@SettingsActivity)
                window.navigationBarColor = navigationBarBackground
            // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, so older devices keep
            // their default navigation icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val decorView = window.decorView
                var systemUiVisibility = decorView.systemUiVisibility
                systemUiVisibility =
                    if ( navigationBarBackground.isLight()) { // If background color is light, make the navigation bar icons dark
                        systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    } else { // If background color is dark, make the navigation bar icons light
                        systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                    }
                decorView.systemUiVisibility = systemUiVisibility
            }

        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {

    // The binding is inflated with no parent before super.onCreate, so it exists before the base
    // class finishes creating the activity.
    binding=ActivitySettingsBinding.bind(layoutInflater.inflate(R.layout.activity_settings,null,false))
        super.onCreate(savedInstanceState)

    setContentView(binding.root)

        setSupportActionBar(findViewById(R.id.toolbar))
        // The up arrow leads to onSupportNavigateUp, which back presses also reach through the
        // callback below.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.nav_settings)

        sharedPreferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Activity.MODE_PRIVATE)

        isDark = sharedPreferences.getBoolean("isDark", false)

        val routerContainer = findViewById<ViewGroup>(R.id.controller_container)
        // Passing savedInstanceState lets Conductor restore its controller back stack after
        // recreation; the container starts hidden.
        router = Conductor.attachRouter(this, routerContainer, savedInstanceState)
    settingsHelper = SettingsHelper(this)
    // isDark was assigned just above, so the non-null assertion holds here.
    binding.switchTheme.isChecked=isDark!!

     binding . controllerContainer . visibility= View.GONE



        initSettingsOptionsListener()
        binding.switchTheme.setOnClickListener {
            toggleTheme()
        }
        binding.switchContainer.setOnClickListener {
            toggleTheme()
        }

        // Registering the callback with this activity as lifecycle owner ties it to the activity's
        // lifecycle, and back presses then use the same path as the toolbar arrow.
        onBackPressedDispatcher.addCallback(this) {
            onSupportNavigateUp()
        }
        binding.imageQuality.setOnClickListener{

        }
        // Fills the size label when the screen opens; lifecycleScope cancels the work if the
        // activity is destroyed.
        lifecycleScope.launch {
            binding.textCacheSize.text = calculateCacheSize(this@SettingsActivity)
        }

        binding.cacheDeleteContainer.setOnClickListener {

            // The size is measured again on each tap, so the label and the prompt show the current
            // value rather than the one from onCreate.
            CoroutineScope(Dispatchers.Main).launch{
                calculateCacheSize(this@SettingsActivity).let {
                    // The match is on the formatted text, so "No cache" appears only when
                    // calculateCacheSize returned its zero-bytes string.
                    val snackbar =  if (it == "0 Bytes"){
                        Snackbar.make(binding.root, R.string.no_cache_data, Snackbar.LENGTH_LONG)
                    } else {
                        Snackbar.make(binding.root, getString(R.string.cache_delete,it), Snackbar.LENGTH_LONG)
                            .setAction(R.string.delete) {
                                // The result of deleteRecursively is ignored, and the label is
                                // refreshed by measuring the folder again.
                                deleteRecursively(cacheDir)
                                lifecycleScope.launch { binding.textCacheSize.text = calculateCacheSize(this@SettingsActivity) }
                            }
                    }

                    binding.textCacheSize.text = it
                    snackbar.animationMode = Snackbar.ANIMATION_MODE_FADE
                    snackbar.show()
                }
            }
        }
        binding.support.setOnClickListener {

            // The OK action dismisses the Snackbar, and the anchor view places it above the
            // support label.
            Snackbar.make(binding.root,"Thank you for your support", Snackbar.LENGTH_SHORT).let { snackbar ->
                snackbar.setAction("OK") {
                    snackbar.dismiss()
                }
                snackbar.setAnchorView(binding.supportText)

            }.show()
        }
        // Built once and reused on every readerSettings tap, so its buttons keep the launchers
        // registered as fields.
        manageDataDialog = AlertDialog.Builder(this,R.style.Confirmation_Dialog_Theme).create().apply {
            setCancelable(true)

            setMessage(getString(R.string.manage_data_description))
            // Positive starts import and negative starts export, each with an empty string as
            // launcher input; neutral only closes the dialog.
            setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.import_data)
            ) { _, _ ->

                importLauncher.launch("")
            }
            setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.export_data)
            ) { _, _ ->

                exportLauncher.launch("")
            }
            setButton(
                AlertDialog.BUTTON_NEUTRAL,
                getString(R.string.action_cancel)
            ) { _, _ ->
                dismiss()
            }
        }


        binding.readerSettings.setOnClickListener {
            manageDataDialog?.show()
        }

    }
    /**
     * Always returns true, so the up and back events count as handled. When a controller is
     * showing, it is popped, the main container is shown again and the controller container is
     * hidden; otherwise the activity finishes.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (controllerVisible) {
            router.popCurrentController()

            binding. container . visibility= View.VISIBLE
            binding. controllerContainer . visibility= View.GONE
            controllerVisible = false
        } else {
            finish()
        }
        return true
    }
}
