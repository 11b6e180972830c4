package net

import android.webkit.CookieManager
import cookies.CookieJarAdapter
import okhttp3.Cookie
import okhttp3.HttpUrl

/** The cookie jar over WebView's CookieManager: the site's requests and the captcha browser share cookies. */
class CookieJarImpl : CookieJarAdapter() {
    private val manager: CookieManager = CookieManager.getInstance()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { manager.setCookie(url.toString(), it.toString()) }
        manager.flush()
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        manager.getCookie(url.toString())?.let { parseCookieHeader(url, it) } ?: emptyList()
}
