/*
 * Connects the Hilt-generated AppComponentImpl to code outside Hilt. initialize registers Injekt
 * factories for the graph's objects, then installs an Injector on the activity lifecycle. For each
 * activity, and through recursive fragment callbacks for each fragment, the Injector walks the
 * class hierarchy by reflection and asks the component for each field's type. initialize must run
 * before the first activity is created.
 */
package s3

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import dagger.hilt.internal.GeneratedComponentManager
import f3.AppComponentImpl
import f3.BaseActivity
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.addSingletonFactory
import java.lang.reflect.Modifier
import javax.inject.Inject

/**
 * The app's last startup step: puts the graph's objects in Injekt (for the view models) and fills the
 * fields of every activity and fragment from the graph before onCreate / onAttach, as Hilt's entry points would.
 */
object StartupInitializer {

    fun initialize(app: Application) {
        // Throws ClassCastException unless the application is the Hilt application whose component
        // is AppComponentImpl.
        val component = (app as GeneratedComponentManager<*>).generatedComponent() as AppComponentImpl
        // Each factory runs on the first lookup of its type, and the instance is reused
        // afterwards; it is keyed by the provider's declared return type.
        Injekt.addSingletonFactory { component.mangaApiProvider.get() }
        Injekt.addSingletonFactory { component.mangaRepositoryProvider.get() }
        Injekt.addSingletonFactory { component.configRepositoryProvider.get() }
        Injekt.addSingletonFactory { component.userListRepositoryProvider.get() }
        Injekt.addSingletonFactory { component.userDownloadsRepositoryProvider.get() }
        Injekt.addSingletonFactory { component.userDatabaseProvider.get() }
        Injekt.addSingletonFactory { component.sharedPreferencesProvider.get() }
        Injekt.addSingletonFactory { component.clientProvider.get() }
        Injekt.addSingletonFactory { component.slayerCookieManagerProvider.get() }
        app.registerActivityLifecycleCallbacks(Injector(component))
    }

    /** Fills @Inject fields by type, and in an f3.BaseActivity also its public graph-typed fields still null. */
    private class Injector(private val component: AppComponentImpl) : Application.ActivityLifecycleCallbacks {
        private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
            // Pre-attach runs before the fragment's onAttach, and the recursive registration also
            // covers child fragments.
            override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) = inject(f)
        }

        override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) = prepare(activity)

        // Before API 29 there is no pre-created callback; this one comes inside super.onCreate.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // From API 29 the pre-created callback has already done this, so skipping here avoids
            // injecting twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) prepare(activity)
        }

        private fun prepare(activity: Activity) {
            inject(activity)
            (activity as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(fragmentCallbacks, true)
        }

        fun inject(target: Any) {
            var type: Class<*>? = target.javaClass
            // Stops at the first class whose name starts with "android", which includes androidx
            // classes such as androidx.fragment.app.Fragment, so framework fields are never
            // touched.
            while (type != null && !type.name.startsWith("android")) {
                for (field in type.declaredFields) {
                    val m = field.modifiers
                    val annotated = field.isAnnotationPresent(Inject::class.java)
                    // Skips static fields, and unannotated fields unless the target is a
                    // BaseActivity and the field is public and not final.
                    if (Modifier.isStatic(m) || !annotated && (target !is BaseActivity || !Modifier.isPublic(m) || Modifier.isFinal(m))) continue
                    field.isAccessible = true
                    // An unannotated field that is already set keeps its value; an @Inject field
                    // is always overwritten.
                    if (!annotated && field.get(target) != null) continue
                    // A missing binding fails at once for an @Inject field but skips an
                    // unannotated public one.
                    field.set(target, component.instanceFor(field.type)
                        ?: if (annotated) error("No binding for ${type.name}.${field.name}") else continue)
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
