package cookies

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** The app's cookie jars: OkHttp's CookieJar plus the browser's "a=1; b=2" cookie header form. */
abstract class CookieJarAdapter : CookieJar {
    fun saveCookieHeader(url: HttpUrl, header: String) = saveFromResponse(url, parseCookieHeader(url, header))

    companion object {
        fun parseCookieHeader(url: HttpUrl, header: String): List<Cookie> =
            header.split(";").mapNotNull { Cookie.parse(url, it.trim()) }
    }
}
