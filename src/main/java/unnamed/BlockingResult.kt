/*
 * Runs a callable once in the background and hands its outcome to callers; a one-count latch
 * separates the writing task from the readers.
 */
package unnamed

import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask

/**
 * Starts the callable on the shared executor at construction. get() blocks until it finishes, and
 * rethrows what the callable threw.
 */
internal class BlockingResult<T>(callable: Callable<T>) {
    private var result: T? = null
    private var error: Throwable? = null


    /**
     * Counted down once, in finally, so waiting callers are released whether the callable returns
     * or throws.
     */
    private var latch: CountDownLatch? = CountDownLatch(1)

    fun get(): T? {
        awaitLatch()
        error?.let { throw it }
        return result
    }

    private fun awaitLatch() {
        val local = latch ?: return
        try {
            local.await()
        } catch (ignored: InterruptedException) {
            // An interrupt ends the wait early, and the flag is restored; get then goes on with
            // the fields as they stand, which may still be null.
            Thread.currentThread().interrupt()
        }
    }

    init {
        AppContextProvider.getExecutor().execute(FutureTask<Void?>(Callable {
            try {
                result = callable.call()
            } catch (e: Throwable) {
                error = e
            } finally {
                latch?.countDown()
            }
            null
        }))
    }
}
