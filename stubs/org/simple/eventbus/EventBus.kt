// Stand-in for the event bus library (org.simple.eventbus), which no registry serves: post(event,
// tag) calls, on the main thread, every method of a registered subscriber that is marked
// @Subscriber with that tag and takes the event's type.
package org.simple.eventbus

import android.os.Handler
import android.os.Looper
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Subscriber(val tag: String = "")

class EventBus {
    private val subscribers = CopyOnWriteArrayList<Any>()

    fun register(subscriber: Any) {
        subscribers.addIfAbsent(subscriber)
    }

    fun unregister(subscriber: Any) {
        subscribers.remove(subscriber)
    }

    fun post(event: Any, tag: String) {
        for (subscriber in subscribers) {
            for (method in subscriber.javaClass.methods) {
                if (method.getAnnotation(Subscriber::class.java)?.tag == tag && accepts(method, event)) {
                    // Delivery is always on the main thread, while the library's @Subscriber also
                    // takes a mode that can run it on the posting or a background thread.
                    deliver { method.invoke(subscriber, event) }
                }
            }
        }
    }

    private fun accepts(method: Method, event: Any): Boolean {
        val type = method.parameterTypes.singleOrNull() ?: return false
        return type.isInstance(event) || type.kotlin.javaObjectType.isInstance(event)
    }

    private fun deliver(call: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) call() else Handler(Looper.getMainLooper()).post(call)
    }

    companion object {
        private val default = EventBus()

        @JvmStatic
        fun getDefault(): EventBus = default
    }
}
