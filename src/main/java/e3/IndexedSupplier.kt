package e3

import android.app.Application
import dagger.hilt.android.internal.managers.ComponentSupplier
import f3.AppComponentImpl

/** Supplies the component Application's ApplicationComponentManager builds once; 2 is the singleton graph. */
class IndexedSupplier(private val index: Int, private val app: Application) : ComponentSupplier {
    override fun get(): Any = when (index) {
        2 -> AppComponentImpl(app)
        else -> throw AssertionError(index)
    }
}
