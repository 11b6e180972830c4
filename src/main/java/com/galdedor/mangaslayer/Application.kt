/*
 * Starts the app process: onCreate applies the saved night mode, builds dependencies through
 * initDependencies, then launches background work to fetch config, refresh manga data and, when
 * needed, store messaging and installation identifiers. The component held by appComponent
 * supplies the providers that initDependencies reads. The lateinit repositories and
 * preferencesHelper are usable only after initDependencies has run. onCreate then replaces the
 * Injekt scope with the download module, enables crash collection and calls StartupInitializer
 * last.
 */
package com.galdedor.mangaslayer

import com.galdedor.mangaslayer.di.DownloadModule
import com.galdedor.mangaslayer.di.SharedPreferencesModule_ProvideConfigRepositoryFactory
import com.galdedor.mangaslayer.di.SharedPreferencesModule_ProvideKeyBuilderFactory
import com.galdedor.mangaslayer.di.SharedPreferencesModule_ProvideResponseDecryptorFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging

import android.preference.PreferenceManager

import e3.IndexedSupplier

import f3.AppComponentImpl

import androidx.appcompat.app.AppCompatDelegate

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

import dagger.hilt.android.internal.managers.ApplicationComponentManager

import s3.StartupInitializer

import dagger.hilt.internal.GeneratedComponentManager

import preferences.PreferencesHelper

import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.InjektScope
import uy.kohesive.injekt.registry.default.DefaultRegistrar

import repository.ConfigRepository
import repository.MangaRepository

open class Application : android.app.Application(), GeneratedComponentManager<Any> {
    /**
     * Built at construction; generatedComponent simply delegates to it.
     */
    val appComponent: ApplicationComponentManager = ApplicationComponentManager(IndexedSupplier(2, this))

    lateinit var preferencesHelper: PreferencesHelper
    lateinit var mangaRepository: MangaRepository
    lateinit var configRepository: ConfigRepository

    /**
     * Guards the dependency setup so the component lookups run at most once.
     */
    var initialized = false

    /**
     * Suspends on the messaging token task; any exception is printed and turned into null so the
     * caller can still store a result.
     */
    private suspend fun fetchFcmToken(): String? {
        return try {
            FirebaseMessaging.getInstance().token.await()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Same pattern as fetchFcmToken, for the installation id.
     */
    private suspend fun fetchFirebaseId(): String? {
        return try {
            FirebaseInstallations.getInstance().id.await()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun generatedComponent(): Any {
        return appComponent.generatedComponent()
    }

    fun initDependencies(){
        if(!initialized){
            initialized = true

            // The cast requires the generated component to be an AppComponentImpl, or it throws
            // ClassCastException.
            val component : AppComponentImpl =
                appComponent.generatedComponent() as AppComponentImpl

            // Built directly from the module's factory methods rather than a component provider;
            // the decryptor receives a key builder and the same shared preferences as the
            // repository.
            configRepository =
                SharedPreferencesModule_ProvideConfigRepositoryFactory.provideConfigRepository(
                    component.sharedPreferencesProvider.get(),
                    SharedPreferencesModule_ProvideResponseDecryptorFactory.provideResponseDecryptor(
                        SharedPreferencesModule_ProvideKeyBuilderFactory.provideKeyBuilder(),
                        component.sharedPreferencesProvider.get()
                    )
                )
            mangaRepository = component.mangaRepositoryProvider.get()
            preferencesHelper = component.preferencesHelper()
        }
        // The base onCreate runs here, after the dependencies are injected
        super.onCreate()
    }

    override fun onCreate() {
        val defaultPreferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE)
        val isDarkTheme = defaultPreferences.getBoolean("isDark", false)

        // A missing "isDark" key counts as false, which selects MODE_NIGHT_NO.
        if (isDarkTheme) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        // Must come before the launches below, which read the lateinit repositories.
        initDependencies()
        // Exceptions from fetchConfig are printed by this handler instead of propagating.
        val handler = CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
        CoroutineScope(Dispatchers.IO + handler).launch {
            configRepository.fetchConfig()
        }
        // Replaces the global Injekt scope on every onCreate before the download module is
        // imported.
        Injekt = InjektScope(DefaultRegistrar())
        Injekt.importModule(DownloadModule(this))
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        CoroutineScope(Dispatchers.IO).launch {
            mangaRepository.refresh()
        }
        val fcmToken = preferencesHelper.preferences.getString("FcmToken", null)
        val firebaseId = preferencesHelper.preferences.getString("firebaseId", null)
        // Example: is_first_open is false but FcmToken is missing, so this is true and both
        // identifiers are fetched again.
        val isFirstOpen = preferencesHelper.preferences.getBoolean("is_first_open", true) || fcmToken == null || firebaseId == null
        if (isFirstOpen) {
            CoroutineScope(Dispatchers.IO).launch {
                // The two fetches run one after another. A null result written with putString
                // removes that key, so the next launch fetches again.
                val token = fetchFcmToken()
                val id = fetchFirebaseId()
                preferencesHelper.preferences.edit()
                    .putString("FcmToken", token)
                    .putString("firebaseId", id)
                    .putBoolean("is_first_open", false)
                    .apply()
            }
        }
        // Runs after every other startup step.
        StartupInitializer.initialize(this)
    }
}
