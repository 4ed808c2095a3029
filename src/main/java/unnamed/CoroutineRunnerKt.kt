/*
 * Resumes dispatched tasks. resume chooses between resuming in place, handing the task to its
 * dispatcher, and running it on this thread's event loop. resumeWithResult turns the task's stored
 * state into a Result and delivers it, putting the thread context in place when the call is
 * undispatched.
 */
package unnamed

import unnamed.CoroutineContextUtils.restoreThreadContext
import unnamed.CoroutineContextUtils.updateContext

internal fun DispatchedTask<*>.runEventLoop() {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    // If an unconfined loop is already running on this thread, the task is queued there instead of
    // being run nested inside it.
    if (eventLoop.isUnconfinedLoopActive) {
        eventLoop.dispatchUnconfined(this)
    } else {
        eventLoop.incrementUseCount(true)
        try {
            resumeWithResult(delegate, true)
            while (eventLoop.processUnconfinedEvent()) { /* unconfined event loop */
            }
        } catch (e: Throwable) {
            // A fatal error goes to handleFatalException. The use count is decremented on a normal
            // exit, and also when that handler throws again.
            try {
                handleFatalException(e, null)
            } catch (e2: Throwable) {
                eventLoop.decrementUseCount(true)
                throw e2
            }
        }
        eventLoop.decrementUseCount(true)
    }
}

internal inline fun <T> resume(task: DispatchedTask<T>, mode: Int) {
    val delegate = task.delegate
    // mode 4 resumes without dispatching
    val undispatched = mode.isUndispatched
    when {
        // Resumes directly when undispatched, when the delegate has no dispatcher, or when the
        // caller's mode and the task's mode differ in cancellability (modes 1 and 2 count as
        // cancellable).
        undispatched || delegate !is DispatchedContinuation<*> || isCancellableMode(mode) != isCancellableMode(task.resumeMode) -> {
            task.resumeWithResult(delegate, undispatched)
        }
        else -> {
            val dispatcher = delegate.dispatcher
            val context = delegate.context
            if (dispatcher.isDispatchNeeded(context)) {
                dispatcher.dispatch(context, task)
            } else {
                task.runEventLoop()
            }
        }
    }
}

internal fun <T> DispatchedTask<T>.resumeWithResult(
    target: ContextCallback<T>,
    undispatched: Boolean
) {
    val state = takeState()
    val exception = getExceptionalResult(state)
    val result = if (exception != null) {
        Result.failure(exception)
    } else {
        Result.success(getSuccessfulResult<T>(state))
    }
    if (undispatched) {
        target as DispatchedContinuation<T>
        val continuation = target.continuation
        val countOrElement = target.countOrElement
        val context = continuation.context
        var threadCoroutine: ThreadContextCoroutine<*>? = null
        val oldValue = updateContext(context, countOrElement)
        if (oldValue !== NO_THREAD_ELEMENTS) {
            threadCoroutine = continuation.updateThreadContext(context, oldValue)
        }
        try {
            continuation.onResult(result)
        } finally {
            // The context is restored unless updateThreadContext returned a coroutine whose
            // hasChanged is false.
            if (threadCoroutine == null || threadCoroutine.hasChanged) restoreThreadContext(context, oldValue)
        }
    } else {
        target.onResult(result)
    }
}

internal fun isCancellableMode(mode: Int) = mode == 1 || mode == 2

/**
 * Mode 4 is the only undispatched mode.
 */
internal val Int.isUndispatched: Boolean get() = this == 4
