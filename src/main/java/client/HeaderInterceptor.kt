package client

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Gives the manga site's requests a browser's headers. The user agent is the captcha WebView's
 * ("cloudflare_user_agent", stored by CFCaptchaActivity in the app's config preferences) once it
 * exists, because the site's clearance cookie holds only for the user agent that earned it.
 */
class HeaderInterceptor(context: Context) : Interceptor {
    private val preferences = context.getSharedPreferences("app_config_preferences", Context.MODE_PRIVATE)

    override fun intercept(chain: Interceptor.Chain): Response {
        val userAgent = preferences.getString("cloudflare_user_agent", null) ?: DEFAULT_USER_AGENT
        val request = chain.request().newBuilder()
            .header("User-Agent", userAgent)
            .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
            .header("Accept-Language", "ar,en-US;q=0.7,en;q=0.3")
            .build()
        return chain.proceed(request)
    }

    companion object {
        const val DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
    }
}
