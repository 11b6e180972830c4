/*
 * Shows a web page in an in-app WebView so the user can get through a Cloudflare challenge, and
 * reports an abandoned attempt through a static pending result. onCreate checks the layout and
 * reads the "captcha_url" extra. It saves the WebView's user agent, sets up JavaScript, storage,
 * cache and cookie handling, then hands page events to BrowserWebViewClient. The retry menu item
 * runs CaptchaRetryTask on the activity's lifecycle scope. When the activity really finishes,
 * onDestroy completes pendingCaptchaResult with false and clears it.
 */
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
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import bd.CaptchaResult;

import com.galdedor.mangaslayer.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import f3.BaseActivity;

import i4.BrowserWebViewClient;
import i4.CaptchaRetryTask;

import p3.JavascriptBridge;
import client.SlayerCookieManager;

import q3.BrowserStore;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import com.galdedor.mangaslayer.databinding.ActivityBrowserBinding;

public final class CFCaptchaActivity extends BaseActivity {

    public ActivityBrowserBinding binding;
    public final CookieManager cookieManager = CookieManager.getInstance();
    public SharedPreferences sharedPreferences;
    public SlayerCookieManager slayerCookieManager;
    public BrowserStore browserStore;

    /**
     * Static, so one pending result is shared by every instance and survives recreation; nothing
     * in this class assigns it anything but null.
     */
    public static CaptchaResult pendingCaptchaResult;

    public CFCaptchaActivity() {
        super(1);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Inflated with no parent, so this view is itself the ConstraintLayout root that the
        // binding and setContentView use.
        View view = getLayoutInflater().inflate(R.layout.activity_browser, null, false);
        // Look up the layout's views; the first missing one is reported below
        int missingId = R.id.appbar;
        AppBarLayout appbar = (AppBarLayout) view.findViewById(R.id.appbar);
        if (appbar != null) {
            missingId = R.id.progressBar;
            LinearProgressIndicator progressBar = (LinearProgressIndicator) view.findViewById(R.id.progressBar);
            if (progressBar != null) {
                missingId = R.id.toolbar;
                MaterialToolbar toolbar = (MaterialToolbar) view.findViewById(R.id.toolbar);
                if (toolbar != null) {
                    missingId = R.id.webView;
                    WebView browserView = (WebView) view.findViewById(R.id.webView);
                    if (browserView != null) {
                        // The binding is built by hand from the checked views, so every binding
                        // field below is non-null.
                        binding = new ActivityBrowserBinding((ConstraintLayout) view, appbar, progressBar, toolbar, browserView);
                        super.onCreate(savedInstanceState);
                        setContentView((ConstraintLayout) binding.root);

                        setSupportActionBar((MaterialToolbar) binding.toolbar);
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            getSupportActionBar().setHomeButtonEnabled(true);
                        }

                        ((LinearProgressIndicator) binding.progressBar).setVisibility(View.VISIBLE);

                        // Clearing the pending result before finish() means onDestroy then finds
                        // null and completes nothing.
                        String url = getIntent().getStringExtra("captcha_url");
                        if (url == null) {
                            Toast.makeText(this, "Missing URL", Toast.LENGTH_SHORT).show();
                            pendingCaptchaResult = null;
                            finish();
                            return;
                        }
                        ((WebView) binding.webView).addJavascriptInterface(new JavascriptBridge(), "AndroidInterface");

                        // Read before any user-agent change, so this stores the WebView's default
                        // string; apply() writes it to preferences asynchronously.
                        String userAgent = ((WebView) binding.webView).getSettings().getUserAgentString();
                        sharedPreferences.edit().putString("cloudflare_user_agent", userAgent).apply();

                        // Configure WebView for Cloudflare
                        WebView webView = (WebView) binding.webView;
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setMediaPlaybackRequiresUserGesture(false);
                        // WebViewCompat features must be checked first, because calling one the
                        // installed WebView lacks throws UnsupportedOperationException.
                        boolean muteAudio = WebViewFeature.isFeatureSupported(WebViewFeature.MUTE_AUDIO);

                        if (muteAudio) {
                            WebViewCompat.setAudioMuted(webView, true);
                        }

                        // No-cache mode together with clearing the disk cache, history and form
                        // data makes the challenge page load fresh from the network.
                        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                        webView.clearCache(true);
                        webView.clearHistory();
                        webView.clearFormData();

                        webSettings.setDatabaseEnabled(false);
                        webSettings.setAllowContentAccess(false);

                        // This is the same process-wide singleton as the cookieManager field;
                        // third-party acceptance is set per WebView, so it applies only to this
                        // one.
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);
                        cookieManager.setAcceptThirdPartyCookies(webView, true);

                        ((WebView) binding.webView).setWebViewClient(new BrowserWebViewClient(this));

                        // Set the initial title only on a fresh start
                        if (savedInstanceState == null) {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(getString(R.string.loading_));
                            }
                            ((WebView) binding.webView).loadUrl(url); //load url if it's not in a restored state
                        }
                        ((WebView) binding.webView).loadUrl(url);
                        return;
                    }
                }
            }
        }
        // missingId always names the first lookup that failed, e.g. if only the toolbar is absent,
        // the earlier checks passed and it holds R.id.toolbar.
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
        // The up button stops any page still loading before leaving with the exit transition.
        if (itemId == android.R.id.home) {
            ((WebView) binding.webView).stopLoading();
            finishAfterTransition();
            return true;
        } else if (itemId == R.id.action_retry) {
            // A coroutine on lifecycleScope is cancelled when the activity is destroyed, so a
            // retry cannot outlive this screen.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CaptchaRetryTask(this));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onDestroy() {
        // isFinishing() is false during a configuration-change recreation, so the pending result
        // stays for the new instance then.
        super.onDestroy();
        ((WebView) binding.webView).destroy();
        // Leaving without passing the challenge ends the wait of the request that opened it.
        if (isFinishing() && pendingCaptchaResult != null) {
            pendingCaptchaResult.complete(false);
            pendingCaptchaResult = null;
        }
    }

}
