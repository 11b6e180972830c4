package client

import android.content.SharedPreferences

/**
 * Keeps the manga site's cookies as one "name=value; name2=value2" string under "cookies" in the
 * app's config preferences, where PreferencesHelper.getCookies() reads it for the image loads.
 */
class SlayerCookieManager(private val preferences: SharedPreferences) {

    fun getCookies(): String = preferences.getString(KEY, "") ?: ""

    fun setCookies(cookies: String) {
        preferences.edit().putString(KEY, cookies).apply()
    }

    companion object {
        const val KEY = "cookies"
    }
}
