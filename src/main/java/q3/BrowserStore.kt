package q3

import android.webkit.CookieManager
import client.SlayerCookieManager
import cookies.CookieJarAdapter
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Takes the cookies the captcha browser earned for a page into the app: the site client's cookie
 * jar, and the "cookies" string that the image loads send.
 */
class BrowserStore(private val cookieJar: CookieJarAdapter, private val slayerCookieManager: SlayerCookieManager) {

    /** The browser's cookie header for [url], or null when it has none. */
    fun cookiesFor(url: String): String? = CookieManager.getInstance().getCookie(url)

    fun saveCookies(url: String) {
        val cookies = cookiesFor(url) ?: return
        val httpUrl = url.toHttpUrlOrNull() ?: return
        cookieJar.saveCookieHeader(httpUrl, cookies)
        slayerCookieManager.setCookies(cookies)
    }
}
