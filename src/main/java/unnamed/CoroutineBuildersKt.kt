/*
 * Builders for coroutines. launchCoroutine starts a job in a context derived from the scope.
 * withContext runs a block in a merged context and returns its result to the caller.
 */
package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import unnamed.CoroutineContextUtils.restoreThreadContext
import unnamed.CoroutineContextUtils.updateContext

public fun launchCoroutine(
    scope: ValueProvider,
    context: ActivityContext = EmptyContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend ValueProvider.() -> Unit
): Job {
    val newContext = CoroutineContextKt.newContext(scope, context)
    // A lazy start builds a LazyCoroutine that holds the block, because dispatch does nothing for
    // LAZY. Any other mode builds a StandardCoroutine that is already active.
    val coroutine = if (start.isLazy) {
        LazyCoroutine(newContext, block)
    } else {
        StandardCoroutine(newContext, active = true)
    }
    coroutine.start(start, coroutine, block)
    return coroutine
}

public suspend fun <T> withContext(
    context: ActivityContext,
    block: suspend ValueProvider.() -> T
): T {
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        val oldContext = uCont.context
        val newContext = oldContext.newCoroutineContext(context)

        // always check for cancellation of new context
        newContext.ensureActive()
        // FAST PATH #1 -- new context is the same as the old one
        if (newContext === oldContext) {
            val coroutine = ScopedCoroutine<T>(newContext, uCont)
            return@suspendCoroutineUninterceptedOrReturn coroutine.startUndispatchedOrReturn(
                coroutine, block
            )
        }
        // FAST PATH #2 -- the new dispatcher is the same as the old one (something else changed)
        if (newContext[ContextKey] == oldContext[ContextKey]) {
            val coroutine =
                ThreadContextCoroutine<T>(newContext, uCont)
            val oldValue = updateContext(newContext, null)
            try {
                return@suspendCoroutineUninterceptedOrReturn coroutine.startUndispatchedOrReturn(coroutine, block)
            } finally {
                restoreThreadContext(newContext, oldValue)
            }
        }
        // SLOW PATH -- use new dispatcher
        val coroutine = DispatchedCoroutine<T>(newContext, uCont)
        block.startCoroutineCancellable(coroutine, coroutine)
        coroutine.getResult()
    }
}
