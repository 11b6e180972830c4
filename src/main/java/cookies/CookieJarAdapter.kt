package cookies

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** The app's cookie jars: OkHttp's CookieJar plus the cookie-header form the browser screen hands over. */
abstract class CookieJarAdapter : CookieJar {

    /** Saves the cookies of a "name=value; name2=value2" header, as WebView's CookieManager gives them for [url]. */
    fun saveCookieHeader(url: HttpUrl, header: String) {
        saveFromResponse(url, parseCookieHeader(url, header))
    }

    companion object {
        fun parseCookieHeader(url: HttpUrl, header: String): List<Cookie> =
            header.split(";").mapNotNull { Cookie.parse(url, it.trim()) }
    }
}
