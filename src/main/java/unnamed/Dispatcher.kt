package unnamed

import java.lang.Runnable

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

public abstract class Dispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    /**
     * Dispatches the execution of a given [block] of code in the given [context].
     */
    public abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * Defaulting to true sends every resume through dispatch.
     */
    public open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

    /**
     * Every intercepted continuation is wrapped, which the cast on release relies on.
     */
    public final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    public final override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        // Holds because interceptContinuation only returns DispatchedContinuation.
        (continuation as DispatchedContinuation<*>).release()
    }

    /**
     * Returns a dispatcher limited to the given [parallelism] on top of this one.
     */
    public open fun limitedParallelism(parallelism: Int): Dispatcher {
        // Rejects levels below 1 before any wrapper is created.
        checkParallelism(parallelism)
        return LimitedDispatcher(this, parallelism)
    }

    public override fun toString(): String = "$classSimpleName@$hexAddress"

    /**
     * Key for [ContinuationInterceptor].
     */
    @OptIn(ExperimentalStdlibApi::class)
    public companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, Dispatcher>(
        ContinuationInterceptor, { it as? Dispatcher }
    )
}
