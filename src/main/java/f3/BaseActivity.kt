package f3

import androidx.appcompat.app.AppCompatActivity

/** Base of screens whose public graph-typed fields StartupInitializer fills before onCreate; the int is unused. */
open class BaseActivity(@Suppress("unused") private val selector: Int) : AppCompatActivity()
