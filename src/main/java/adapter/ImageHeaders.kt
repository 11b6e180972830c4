package adapter

import android.content.SharedPreferences
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

/** The site's cookies and the user agent the captcha screen kept, so images load past the challenge. */
fun imageHeaders(cookies: String, preferences: SharedPreferences): LazyHeaders {
    val builder = LazyHeaders.Builder()
    if (cookies.isNotBlank()) builder.addHeader("Cookie", cookies)
    preferences.getString("cloudflare_user_agent", null)?.takeIf { it.isNotBlank() }?.let { builder.setHeader("User-Agent", it) }
    return builder.build()
}

fun LazyHeaders.imageUrl(url: String?): GlideUrl? = if (url.isNullOrBlank()) null else GlideUrl(url, this)
