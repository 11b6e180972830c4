package net

import android.webkit.CookieManager
import cookies.CookieJarAdapter
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * The cookie jar over WebView's CookieManager, so the site's requests and the captcha browser share
 * one set of cookies. Getting the CookieManager throws when the device has no WebView.
 */
class CookieJarImpl : CookieJarAdapter() {
    private val manager: CookieManager = CookieManager.getInstance()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            manager.setCookie(url.toString(), cookie.toString())
        }
        manager.flush()
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val header = manager.getCookie(url.toString()) ?: return emptyList()
        return parseCookieHeader(url, header)
    }
}
