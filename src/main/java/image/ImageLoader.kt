package image

import adapter.imageHeaders
import adapter.imageUrl
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import preferences.PreferencesHelper

/** Loads covers with the site's cookies and user agent, like the manga lists. */
class ImageLoader(context: Context) {
    private val preferencesHelper = PreferencesHelper(context.applicationContext)
    private val headers = imageHeaders(preferencesHelper.getCookies().orEmpty(), preferencesHelper.preferences)

    fun load(url: String?, into: ImageView) {
        Glide.with(into).load(headers.imageUrl(url)).into(into)
    }
}
