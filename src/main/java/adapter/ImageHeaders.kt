package adapter

import android.content.SharedPreferences
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

/**
 * Request headers for the site's images: the stored site cookies and the browser user agent
 * the captcha screen kept ("cloudflare_user_agent"), so covers load past the site's challenge.
 */
fun imageHeaders(cookies: String, preferences: SharedPreferences): LazyHeaders {
    val builder = LazyHeaders.Builder()
    if (cookies.isNotBlank()) builder.addHeader("Cookie", cookies)
    preferences.getString("cloudflare_user_agent", null)?.takeIf { it.isNotBlank() }?.let { builder.setHeader("User-Agent", it) }
    return builder.build()
}

/** The image URL with those headers, or null when there is no URL. */
fun LazyHeaders.imageUrl(url: String?): GlideUrl? = if (url.isNullOrBlank()) null else GlideUrl(url, this)
