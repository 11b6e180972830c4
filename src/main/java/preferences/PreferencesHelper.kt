package preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's preferences: the "app_config_preferences" file that SharedPreferencesModule gives
 * everyone (token, user info, grid, cookies, reader settings), plus the default file for "isDark".
 */
class PreferencesHelper(private val context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("app_config_preferences", Context.MODE_PRIVATE)
    val sharedPreferences: SharedPreferences get() = preferences
    val preferenceStore = PreferenceStore(preferences)

    fun getCookies(): String? = preferences.getString("cookies", "")

    fun getToken(): String? = preferences.getString("jwt_token", "")

    fun setIsDark(isDark: Boolean) {
        context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
            .edit().putBoolean("isDark", isDark).apply()
    }

    fun getReaderMode(mangaId: Int): Int = preferences.getInt("reader_mode-$mangaId", 1)

    fun setReaderMode(mangaId: Int, mode: Int) = preferences.edit().putInt("reader_mode-$mangaId", mode).apply()

    class PreferenceStore(private val preferences: SharedPreferences) {
        fun getInt(key: String, defaultValue: Int) = Preference(preferences, key, defaultValue)
        fun getBoolean(key: String, defaultValue: Boolean) = Preference(preferences, key, defaultValue)
    }

    class Preference<T>(private val preferences: SharedPreferences, private val key: String, private val defaultValue: T) {
        @Suppress("UNCHECKED_CAST")
        fun get(): T = (preferences.all[key] as? T) ?: defaultValue

        fun set(value: T) = preferences.edit().apply {
            when (value) {
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
            }
        }.apply()
    }

    companion object {
        /** A signed-in user's lists are shown with the server's columns; a guest's from the device only. */
        fun toListType(token: String): Int = if (token.isBlank()) 0 else 1
    }
}
