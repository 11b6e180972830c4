package s3

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import api.MangaApi
import client.ClientProvider
import client.SlayerCookieManager
import com.galdedor.mangaslayer.data.database.UserDatabase
import dagger.hilt.internal.GeneratedComponentManager
import f3.AppComponentImpl
import f3.BaseActivity
import okhttp3.OkHttpClient
import repository.ConfigRepository
import repository.MangaRepository
import repository.UserDownloadsRepository
import repository.UserListRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.addSingletonFactory
import java.lang.reflect.Modifier
import javax.inject.Inject

/**
 * The app's last startup step: puts the graph's objects in Injekt (where the view models take
 * their dependencies from) and, for every activity and fragment, fills the fields the graph
 * provides before their onCreate / onAttach, as Hilt's generated entry points would.
 */
object StartupInitializer {

    fun initialize(app: Application) {
        val component = (app as GeneratedComponentManager<*>).generatedComponent() as AppComponentImpl
        registerInjekt(component)
        app.registerActivityLifecycleCallbacks(Injector(component))
    }

    private fun registerInjekt(component: AppComponentImpl) {
        Injekt.addSingletonFactory<MangaApi> { component.mangaApiProvider.get() }
        Injekt.addSingletonFactory<MangaRepository> { component.mangaRepositoryProvider.get() }
        Injekt.addSingletonFactory<ConfigRepository> { component.configRepositoryProvider.get() }
        Injekt.addSingletonFactory<UserListRepository> { component.userListRepositoryProvider.get() }
        Injekt.addSingletonFactory<UserDownloadsRepository> { component.userDownloadsRepositoryProvider.get() }
        Injekt.addSingletonFactory<UserDatabase> { component.userDatabaseProvider.get() }
        Injekt.addSingletonFactory<SharedPreferences> { component.sharedPreferencesProvider.get() }
        Injekt.addSingletonFactory<ClientProvider> { component.clientProvider.get() }
        Injekt.addSingletonFactory<SlayerCookieManager> { component.slayerCookieManagerProvider.get() }
        // The API client (@AuthenticatedClient); the site's client is reached through ClientProvider.
        Injekt.addSingletonFactory<OkHttpClient> { component.okHttpClientProvider.get() }
    }

    /**
     * Fills @Inject fields by their type from the graph, and in an f3.BaseActivity also its public
     * fields of a graph type that are still null.
     */
    private class Injector(private val component: AppComponentImpl) : Application.ActivityLifecycleCallbacks {

        private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
                inject(f)
            }
        }

        override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
            prepare(activity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Before API 29 there is no pre-created callback; this one comes inside super.onCreate.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) prepare(activity)
        }

        private fun prepare(activity: Activity) {
            inject(activity)
            (activity as? FragmentActivity)?.supportFragmentManager
                ?.registerFragmentLifecycleCallbacks(fragmentCallbacks, true)
        }

        fun inject(target: Any) {
            var type: Class<*>? = target.javaClass
            // The app's classes only; the framework's hold no injected fields.
            while (type != null && !type.name.startsWith("android")) {
                for (field in type.declaredFields) {
                    if (Modifier.isStatic(field.modifiers)) continue
                    val annotated = field.isAnnotationPresent(Inject::class.java)
                    val byType = target is BaseActivity && Modifier.isPublic(field.modifiers) &&
                            !Modifier.isFinal(field.modifiers)
                    if (!annotated && !byType) continue
                    field.isAccessible = true
                    if (!annotated && field.get(target) != null) continue
                    val value = component.instanceFor(field.type)
                        ?: if (annotated) error("No binding for ${field.type.name} ${type.name}.${field.name}") else continue
                    field.set(target, value)
                }
                type = type.superclass
            }
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
