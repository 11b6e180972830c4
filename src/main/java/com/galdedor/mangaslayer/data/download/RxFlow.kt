/*
 * Bridges a coroutine Flow to an RxJava 1 Observable. It collects the flow on an unconfined
 * coroutine and forwards each value, the completion or the error to the emitter.
 */
package com.galdedor.mangaslayer.data.download

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import rx.Emitter
import rx.Observable

/** The flow as an RxJava 1 observable (buffered); unsubscribing stops the collection. */
fun <T : Any> Flow<T>.asObservable(): Observable<T> = Observable.create({ emitter ->
    val job = CoroutineScope(Dispatchers.Unconfined).launch {
        try {
            collect { emitter.onNext(it) }
            emitter.onCompleted()
        } catch (e: Throwable) {
            // Cancellation comes from unsubscribing through setCancellation, so it is rethrown
            // rather than reported to a subscriber that is gone.
            if (e is CancellationException) throw e
            emitter.onError(e)
        }
    }
    emitter.setCancellation { job.cancel() }
}, Emitter.BackpressureMode.BUFFER)
