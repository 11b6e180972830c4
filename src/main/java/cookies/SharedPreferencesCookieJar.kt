package cookies

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * A cookie jar kept in its own preferences file, for when WebView's CookieManager cannot be had.
 * Each cookie is stored under its domain, path and name, in Set-Cookie form.
 */
class SharedPreferencesCookieJar(context: Context) : CookieJarAdapter() {
    private val preferences = context.getSharedPreferences("cookie_jar", Context.MODE_PRIVATE)

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val editor = preferences.edit()
        for (cookie in cookies) {
            editor.putString("${cookie.domain}|${cookie.path}|${cookie.name}", cookie.toString())
        }
        editor.apply()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        val expired = mutableListOf<String>()
        val cookies = preferences.all.mapNotNull { (key, value) ->
            val domain = key.substringBefore("|")
            val origin = HttpUrl.Builder().scheme("https").host(domain).build()
            val cookie = Cookie.parse(origin, value as String)
            if (cookie == null || cookie.expiresAt < now) {
                expired += key
                null
            } else cookie.takeIf { it.matches(url) }
        }
        if (expired.isNotEmpty()) preferences.edit().apply { expired.forEach { remove(it) } }.apply()
        return cookies
    }
}
