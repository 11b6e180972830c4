package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import nucleus.factory.ReflectionPresenterFactory
import nucleus.presenter.Presenter
import nucleus.view.PresenterLifecycleDelegate
import rx.Observable
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

/**
 * An AppCompatActivity with the nucleus presenter its @RequiresPresenter names: the presenter gets
 * the view between onResume and onPause and outlives configuration changes. VB is the screen's binding.
 */
abstract class BaseActivity<VB, P : Presenter<*>> : AppCompatActivity() {
    /**
     * The factory finds the presenter class by reflection on the concrete activity class.
     */
    private val presenterDelegate = PresenterLifecycleDelegate<P>(ReflectionPresenterFactory.fromViewClass<P>(javaClass))
    private val untilDestroy = CompositeSubscription()

    val presenter: P get() = presenterDelegate.presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs right after super.onCreate, so the saved presenter state is handed over before
        // subclasses use presenter.
        savedInstanceState?.getBundle("presenter")?.let { presenterDelegate.onRestoreInstanceState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle("presenter", presenterDelegate.onSaveInstanceState())
    }

    override fun onResume() {
        super.onResume()
        presenterDelegate.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        presenterDelegate.onPause(false)
    }

    override fun onDestroy() {
        untilDestroy.clear()
        // Subscriptions are cleared first so that no callback reaches an activity being destroyed.
        // isFinishing then decides whether the presenter is destroyed or kept for the recreated
        // activity.
        presenterDelegate.onPause(isFinishing)
        super.onDestroy()
    }

    fun <T> subscribeUntilDestroy(observable: Observable<T>, onNext: (T) -> Unit) {
        // Errors are logged through Timber instead of crashing, and the subscription ends in
        // onDestroy.
        untilDestroy.add(observable.subscribe({ onNext(it) }, { Timber.e(it) }))
    }
}
