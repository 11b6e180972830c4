package com.galdedor.mangaslayer.databinding

import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.LinearProgressIndicator

/** View binding of layout activity_browser, built by CFCaptchaActivity from the views it looks up. */
class ActivityBrowserBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val appbar: AppBarLayout,
    @JvmField val progressBar: LinearProgressIndicator,
    @JvmField val toolbar: MaterialToolbar,
    @JvmField val webView: WebView
)
