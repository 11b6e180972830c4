/*
 * Registers app-wide singletons with Injekt: the Application itself, plus a preferences helper, a
 * download manager and a Gson instance, each built on first request and then reused.
 */
package com.galdedor.mangaslayer.di

import android.app.Application
import com.galdedor.mangaslayer.data.download.DownloadManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import preferences.PreferencesHelper
import uy.kohesive.injekt.api.InjektModule
import uy.kohesive.injekt.api.InjektRegistrar
import uy.kohesive.injekt.api.addSingleton
import uy.kohesive.injekt.api.addSingletonFactory
import uy.kohesive.injekt.api.get

class DownloadModule (
    val app: Application
) : InjektModule {
    override fun InjektRegistrar.registerInjectables() {
        // Registers the given app object itself, so later lookups can resolve Application.
        addSingleton(app)
        addSingletonFactory { PreferencesHelper(app) }
        addSingletonFactory { DownloadManager(app) }
        addSingletonFactory { Gson() }
        // Resolve the preferences helper early, off the main thread
        CoroutineScope(Dispatchers.IO).launch {
            // The result is discarded; the call only forces the factory to run on an IO thread, so
            // later lookups get an already-built instance.
            get<PreferencesHelper>()
        }

    }
}
