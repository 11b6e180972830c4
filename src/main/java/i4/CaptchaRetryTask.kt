/*
 * A suspend function value that reloads the captcha page. It resets the title and progress bar,
 * clears the cache and loads the intent's URL again.
 */
package i4

import android.view.View
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.ui.browser.CFCaptchaActivity
import kotlinx.coroutines.CoroutineScope

/** The captcha screen's retry (on its lifecycle scope): loads the challenge page again, uncached. */
class CaptchaRetryTask(private val activity: CFCaptchaActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // When there is no URL extra, nothing happens.
        val url = activity.intent.getStringExtra("captcha_url") ?: return
        val webView = activity.binding.webView
        webView.stopLoading()
        activity.supportActionBar?.title = activity.getString(R.string.loading_)
        activity.binding.progressBar.visibility = View.VISIBLE
        webView.clearCache(true)
        webView.loadUrl(url)
    }
}
