package com.galdedor.mangaslayer.ui.browser;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import bd.CaptchaResult;

import com.galdedor.mangaslayer.R;
import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import d3.a_2;

import e3.j_2;
import e3.k_2;
import e3.l_2;

import f3.BaseActivity;

import i4.BrowserWebViewClient;
import i4.CaptchaRetryTask;

import java.util.WeakHashMap;

import p3.JavascriptBridge;
import p3.SlayerCookieManager;

import q3.BrowserStore;

import tc.FeatureFlags;

import z1.ActivityBrowserBinding;

/**
 * Shows the page from the "captcha_url" extra in a WebView so the user can complete the challenge.
 * The outcome is passed on through the static pendingCaptchaResult.
 */
public final class CFCaptchaActivity extends BaseActivity {

    public ActivityBrowserBinding binding;
    public final CookieManager cookieManager = CookieManager.getInstance();
    public SharedPreferences sharedPreferences;
    public SlayerCookieManager settingsStore;
    public BrowserStore browserBinding;

    /**
     * This is static, so it outlives any one instance of this activity. It is reset to null when
     * the URL extra is missing.
     */
    public static CaptchaResult pendingCaptchaResult;

    public CFCaptchaActivity() {
        super(1);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.activity_browser, null, false);
        // Look up the layout's views; the first missing one is reported below
        int missingId = R.id.appbar;
        AppBarLayout appbar = (AppBarLayout) c_2.y(view, R.id.appbar);
        if (appbar != null) {
            missingId = R.id.progressBar;
            LinearProgressIndicator progressBar = (LinearProgressIndicator) c_2.y(view, R.id.progressBar);
            if (progressBar != null) {
                missingId = R.id.toolbar;
                MaterialToolbar toolbar = (MaterialToolbar) c_2.y(view, R.id.toolbar);
                if (toolbar != null) {
                    missingId = R.id.webView;
                    WebView browserView = (WebView) c_2.y(view, R.id.webView);
                    if (browserView != null) {
                        binding = new ActivityBrowserBinding((ConstraintLayout) view, appbar, progressBar, toolbar, browserView);
                        // super.onCreate runs only once all four views are found. A missing view
                        // throws before the activity is set up.
                        super.onCreate(savedInstanceState);
                        setContentView((ConstraintLayout) binding.root);

                        setSupportActionBar((MaterialToolbar) binding.toolbar);
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().n(true);
                            getSupportActionBar().q();
                        }

                        ((LinearProgressIndicator) binding.progressBar).setVisibility(View.VISIBLE);

                        // Without "captcha_url" the activity finishes at once. It first clears
                        // pendingCaptchaResult so no earlier result is left pending.
                        String url = getIntent().getStringExtra("captcha_url");
                        if (url == null) {
                            Toast.makeText(this, "Missing URL", Toast.LENGTH_SHORT).show();
                            pendingCaptchaResult = null;
                            finish();
                            return;
                        }
                        ((WebView) binding.webView).addJavascriptInterface(new JavascriptBridge(), "AndroidInterface");

                        // The WebView's own user agent is stored under "cloudflare_user_agent" so
                        // it can be reused outside this WebView.
                        String userAgent = ((WebView) binding.webView).getSettings().getUserAgentString();
                        sharedPreferences.edit().putString("cloudflare_user_agent", userAgent).apply();

                        // Configure WebView for Cloudflare
                        WebView webView = (WebView) binding.webView;
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setMediaPlaybackRequiresUserGesture(false);
                        // Muting is opt-in through the MUTE_AUDIO flag. If the flag is on but the
                        // next check fails, onCreate throws UnsupportedOperationException and no
                        // page is loaded.
                        boolean muteAudio = FeatureFlags.isFeatureSupported("MUTE_AUDIO");

                        if (muteAudio) {
                            if (!j_2.b.b())
                                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");

                            // Mute through the WebView provider, reusing a cached one per WebView when allowed
                            l_2 provider;
                            // When both conditions hold, providers are cached one per WebView. A
                            // WeakHashMap is used so an entry can go once its WebView is
                            // collected. Otherwise a new provider is made on every call.
                            if (j_2.c.b() && a_2.a) {
                                WeakHashMap providers = a_2.b;
                                provider = (l_2) providers.get(webView);
                                if (provider == null) {
                                    provider = new l_2(k_2.a.createWebView(webView));
                                    providers.put(webView, provider);
                                }
                            } else {
                                provider = new l_2(k_2.a.createWebView(webView));
                            }
                            provider.a.setAudioMuted(true);
                        }

                        // No caching plus cleared cache, history and form data means the page is
                        // fetched fresh each time rather than served from an earlier visit.
                        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                        webView.clearCache(true);
                        webView.clearHistory();
                        webView.clearFormData();

                        webSettings.setDatabaseEnabled(false);
                        webSettings.setAllowContentAccess(false);

                        CookieManager cookieManager = CookieManager.getInstance();
                        // Cookies are accepted, including third-party ones for this WebView,
                        // because the challenge keeps its outcome in cookies.
                        cookieManager.setAcceptCookie(true);
                        cookieManager.setAcceptThirdPartyCookies(webView, true);

                        ((WebView) binding.webView).setWebViewClient(new BrowserWebViewClient(this));

                        // Set the initial title only on a fresh start
                        if (savedInstanceState == null) {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().t(getString(R.string.loading_));
                            }
                            ((WebView) binding.webView).loadUrl(url); //load url if it's not in a restored state
                        }
                        ((WebView) binding.webView).loadUrl(url);
                        return;
                    }
                }
            }
        }
        // Reached only when a view lookup returned null. missingId names the first view not found.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.opt_captcha, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Loading stops before the exit transition, so the page does no more work while closing.
        if (itemId == android.R.id.home) {
            ((WebView) binding.webView).stopLoading();
            finishAfterTransition();
            return true;
        } else if (itemId == R.id.action_retry) {
            // Retry hands this activity to CaptchaRetryTask.
            c_2.Q(d_2.A(this), null, null, new CaptchaRetryTask(this, null), 3);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ((WebView) binding.webView).destroy();
    }

}
