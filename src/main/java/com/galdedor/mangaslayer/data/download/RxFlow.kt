package com.galdedor.mangaslayer.data.download

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import rx.Emitter
import rx.Observable

/**
 * The flow as an RxJava 1 observable for the nucleus screens: each subscription collects the flow
 * (buffering values the subscriber has not asked for yet) and unsubscribing stops the collection.
 */
fun <T : Any> Flow<T>.asObservable(): Observable<T> = Observable.create({ emitter ->
    val job = CoroutineScope(Dispatchers.Unconfined).launch {
        try {
            collect { emitter.onNext(it) }
            emitter.onCompleted()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }
    emitter.setCancellation { job.cancel() }
}, Emitter.BackpressureMode.BUFFER)
