package client

import okhttp3.OkHttpClient

/**
 * Hands the plain (cookie, browser-header) client to the site readers. The site's base URL is the
 * "mangaslayer.site.url" system property when set.
 */
class ClientProvider(val client: OkHttpClient) {
    val siteUrl: String get() = System.getProperty("mangaslayer.site.url", SITE_URL)

    companion object {
        const val SITE_URL = "https://manga.site.example"
    }
}
