// Stand-in for RxBus (not served here): an RxJava 1 event bus; subscriptions registered under an owner are unsubscribed by unregister(owner).
package com.eightbitlab.rxbus

import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.ConcurrentHashMap

object Bus {
    private val subscriptions = ConcurrentHashMap<Any, CompositeSubscription>()

    val bus = SerializedSubject<Any, Any>(PublishSubject.create())

    fun send(event: Any) = bus.onNext(event)

    inline fun <reified T : Any> observe(): Observable<T> = bus.ofType(T::class.java)

    internal fun register(subscriber: Any, subscription: Subscription) {
        subscriptions.getOrPut(subscriber) { CompositeSubscription() }.add(subscription)
    }

    fun unregister(subscriber: Any) {
        subscriptions.remove(subscriber)?.unsubscribe()
    }
}

fun Subscription.registerInBus(subscriber: Any) = Bus.register(subscriber, this)
