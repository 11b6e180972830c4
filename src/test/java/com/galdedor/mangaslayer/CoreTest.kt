/*
 * Checks the site client's challenge handling, config decryption with a wrong key and the API
 * client's handling of a refused token. challenged() turns the server's challenge on and fires a
 * site request on a background thread. It waits until the client starts CFCaptchaActivity with the
 * challenge URL. Tests then solve or leave that activity, and the blocked request completes with
 * 200 or 403. The After hook turns the challenge off and completes any pending result with false,
 * so no request stays blocked into the next test.
 */
package com.galdedor.mangaslayer

import android.content.Intent
import api.MangaApi
import client.ClientProvider
import com.galdedor.mangaslayer.ui.browser.CFCaptchaActivity
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import stub.Jwt
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import x3.ResponseDecryptor
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The captcha browser the site client opens, and the graph's network rules the app's start rests on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoreTest {
    @After fun challengeOff() {
        server.state.config.challenge = false
        CFCaptchaActivity.pendingCaptchaResult?.complete(false)
        CFCaptchaActivity.pendingCaptchaResult = null
    }

    /** A site request while the site challenges: it waits on the CFCaptchaActivity it opened. */
    private fun challenged(): Pair<Future<Response>, ActivityController<CFCaptchaActivity>> {
        server.state.config.challenge = true
        val client = Injekt.get<ClientProvider>()
        // Runs on its own thread because execute() blocks until the captcha activity answers,
        // while the test thread must drive that activity.
        val call = Executors.newSingleThreadExecutor().submit<Response> {
            client.client.newCall(Request.Builder().url("${client.siteUrl}/latest/").build()).execute()
        }
        var intent: Intent? = null
        // Polls the app's started-activity queue and keeps the first intent found.
        waitUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(CFCaptchaActivity::class.java.name, intent!!.component!!.className)
        assertTrue(intent!!.getStringExtra("captcha_url")!!.startsWith(client.siteUrl))
        return call to Robolectric.buildActivity(CFCaptchaActivity::class.java, intent).setup()
    }

    @Test
    fun challengeSolvedInTheBrowserLetsTheRequestThrough() {
        val (call, controller) = challenged()
        val activity = controller.get()
        val webView = activity.binding.webView
        val url = shadowOf(webView).lastLoadedUrl
        assertEquals(activity.intent.getStringExtra("captcha_url"), url)
        // The WebView's user agent must equal the one stored under cloudflare_user_agent.
        assertEquals(webView.settings.userAgentString, prefs.getString("cloudflare_user_agent", null))
        screenshot(activity, "captcha")
        // The challenge page's script sets the clearance cookie, then the page finishes loading.
        android.webkit.CookieManager.getInstance().setCookie(url, "cf_clearance=${server.state.config.clearance}; path=/")
        webView.webViewClient.onPageFinished(webView, url)
        // With the cookie set, finishing the page closes the activity, releases the waiting
        // request with the site's page, saves cookies to prefs and clears the pending result.
        assertTrue(activity.isFinishing)
        waitUntil { call.isDone }
        call.get().use { assertEquals(200, it.code); assertTrue(it.body!!.string().contains("tab-content-wrap")) }
        assertTrue(prefs.getString("cookies", "")!!.contains("cf_clearance="))
        assertNull(CFCaptchaActivity.pendingCaptchaResult)
    }

    @Test
    fun leavingTheChallengeUnsolvedHandsBackItsAnswer() {
        val (call, controller) = challenged()
        // Leaving through home and destroying the activity with no clearance cookie lets the
        // request finish with the server's 403.
        shadowOf(controller.get()).clickMenuItem(android.R.id.home)
        controller.pause().stop().destroy()
        waitUntil { call.isDone }
        call.get().use { assertEquals(403, it.code) }
        assertNull(CFCaptchaActivity.pendingCaptchaResult)
    }

    @Test
    fun browserWithoutUrlFinishesWithItsMessage() {
        // Started with no captcha_url extra.
        val activity = Robolectric.buildActivity(CFCaptchaActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals("Missing URL", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun configSealedUnderAnotherKeyIsRefused() {
        // Goes past the app's client with a different X-Api-Key, so the body is sealed under a key
        // the decryptor doesn't hold.
        val request = Request.Builder().url("${server.apiUrl}/config").header("X-Api-Key", "another key").build()
        val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        // A wrong key fails the padding check, or (about 1 in 256) opens to bytes that are not the config.
        assertFalse(runCatching { ResponseDecryptor().decrypt(body) }.getOrDefault("").contains("support_email"))
    }

    @Test
    fun apiClientSendsTheStoredTokenAndSetsARefusedOneAside() {
        val id = signIn()
        val api = Injekt.get<MangaApi>()
        assertEquals(id, runBlocking { api.getUserInfo() }._id)
        // Issued with -60 as its second argument; the server answers 401, and the client then
        // removes jwt_token and keeps the refused value under old_jwt_token.
        val expired = "Bearer " + Jwt.issue(id, -60)
        prefs.edit().putString("jwt_token", expired).commit()
        assertEquals(401, assertThrows(HttpException::class.java) { runBlocking { api.getUserInfo() } }.code())
        assertNull(prefs.getString("jwt_token", null))
        assertEquals(expired, prefs.getString("old_jwt_token", null))
    }
}
