package unnamed

import kotlin.coroutines.Continuation

/**
 * A Continuation that can also be cancelled; onCancellation handlers receive the cancellation
 * cause.
 */
public interface CancellableContinuation<in T> : Continuation<T> {

    /**
     * Resumes this continuation with [value] through the given [dispatcher].
     */
    public fun dispatchResume(dispatcher: Dispatcher, value: T)

    /**
     * Adds [handler] to be invoked when this continuation is cancelled.
     */
    public fun onCancellation(handler: Transformer<Throwable, Unit>)
    
}
