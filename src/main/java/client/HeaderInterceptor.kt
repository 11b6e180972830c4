package client

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/** A browser's headers for the site; the user agent is the captcha WebView's once stored (the clearance cookie needs it). */
class HeaderInterceptor(context: Context) : Interceptor {
    private val preferences = context.getSharedPreferences("app_config_preferences", Context.MODE_PRIVATE)

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder()
            .header("User-Agent", preferences.getString("cloudflare_user_agent", null)
                ?: "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
            .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
            .header("Accept-Language", "ar,en-US;q=0.7,en;q=0.3")
            .build()
    )
}
