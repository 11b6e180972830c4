package f3

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens whose public fields come from the app's graph: before onCreate,
 * StartupInitializer fills every public field of a graph type (SharedPreferences,
 * SlayerCookieManager, BrowserStore, ...) that is still null. The int is the shrunk class's case
 * selector.
 */
open class BaseActivity(@Suppress("unused") private val selector: Int) : AppCompatActivity()
