package q3

import android.webkit.CookieManager
import client.SlayerCookieManager
import cookies.CookieJarAdapter
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Takes the captcha browser's cookies for a page into the site client's jar and the image loads' "cookies". */
class BrowserStore(private val cookieJar: CookieJarAdapter, private val slayerCookieManager: SlayerCookieManager) {

    fun cookiesFor(url: String): String? = CookieManager.getInstance().getCookie(url)

    fun saveCookies(url: String) {
        val cookies = cookiesFor(url) ?: return
        val httpUrl = url.toHttpUrlOrNull() ?: return
        cookieJar.saveCookieHeader(httpUrl, cookies)
        slayerCookieManager.setCookies(cookies)
    }
}
