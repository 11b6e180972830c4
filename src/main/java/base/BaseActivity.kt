package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import nucleus.factory.ReflectionPresenterFactory
import nucleus.presenter.Presenter
import nucleus.view.PresenterLifecycleDelegate
import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

/**
 * An AppCompatActivity with a nucleus presenter, named by the subclass's @RequiresPresenter. The
 * presenter is created on first use, gets the view between onResume and onPause, outlives
 * configuration changes and is destroyed when the activity finishes. VB is the screen's binding.
 */
abstract class BaseActivity<VB, P : Presenter<*>> : AppCompatActivity() {
    private val presenterDelegate = PresenterLifecycleDelegate<P>(ReflectionPresenterFactory.fromViewClass<P>(javaClass))
    private val untilDestroy = CompositeSubscription()

    val presenter: P get() = presenterDelegate.presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getBundle(PRESENTER_STATE_KEY)?.let { presenterDelegate.onRestoreInstanceState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(PRESENTER_STATE_KEY, presenterDelegate.onSaveInstanceState())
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
        presenterDelegate.onPause(isFinishing)
        super.onDestroy()
    }

    /** Subscribes until the activity is destroyed; errors are logged. */
    fun <T> subscribeUntilDestroy(observable: Observable<T>, onNext: (T) -> Unit): Subscription =
        observable.subscribe({ onNext(it) }, { Timber.e(it) }).also { untilDestroy.add(it) }

    private companion object {
        const val PRESENTER_STATE_KEY = "presenter_state"
    }
}
