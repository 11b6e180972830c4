package k4

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

/**
 * Base of the app's themed screens: follows the light or dark theme chosen in the settings
 * ("isDark" in the default preferences) before the screen draws.
 */
open class ThemedActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val isDark = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isDark", false)
        delegate.localNightMode = if (isDark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        super.onCreate(savedInstanceState)
    }
}
