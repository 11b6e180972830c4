/*
 * Stores each cookie as its Set-Cookie string under a domain|path|name key, so a newer cookie with
 * the same three parts replaces the old one. On load it reparses them all, drops expired or
 * unparsable ones from the file, and returns those that match the request URL.
 */
package cookies

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl

/** The cookie jar in its own preferences file (domain|path|name -> Set-Cookie), when there is no WebView. */
class SharedPreferencesCookieJar(context: Context) : CookieJarAdapter() {
    private val preferences = context.getSharedPreferences("cookie_jar", Context.MODE_PRIVATE)

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = preferences.edit().apply {
        cookies.forEach { putString("${it.domain}|${it.path}|${it.name}", it.toString()) }
    }.apply()

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val editor = preferences.edit()
        val cookies = preferences.all.mapNotNull { (key, value) ->
            val origin = HttpUrl.Builder().scheme("https").host(key.substringBefore("|")).build()
            Cookie.parse(origin, value as String)?.takeIf { it.expiresAt >= System.currentTimeMillis() }
                ?: null.also { editor.remove(key) }
        }
        editor.apply()
        return cookies.filter { it.matches(url) }
    }
}
