package client

import android.content.SharedPreferences

/** The site's cookies as one "a=1; b=2" string under "cookies" (PreferencesHelper.getCookies() reads it). */
class SlayerCookieManager(private val preferences: SharedPreferences) {
    fun getCookies(): String = preferences.getString("cookies", "") ?: ""

    fun setCookies(cookies: String) = preferences.edit().putString("cookies", cookies).apply()
}
