package com.galdedor.mangaslayer

import com.google.firebase.FirebaseApp
import stub.StubServer

/**
 * The real Application as its host starts it: the stand-in server is up and its URLs set, and
 * FirebaseApp is initialised (FirebaseInitProvider's part on a device) before onCreate runs.
 */
class TestApp : Application() {
    override fun onCreate() {
        server
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
        super.onCreate()
        // Firebase's background services (sessions, instance id) fail in this host and their crash
        // handler would end the JVM: background failures are printed instead.
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("uncaught in ${thread.name}: $e") }
    }

    companion object {
        val server: StubServer by lazy {
            StubServer().start().also {
                System.setProperty("mangaslayer.api.url", it.apiUrl)
                System.setProperty("mangaslayer.site.url", it.siteUrl)
            }
        }
    }
}
