package unnamed

import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask

/**
 * Starts the callable on the shared executor at construction. get() blocks until it finishes.
 */
internal class BlockingResult<T>(callable: Callable<T>) {
    private var result: T? = null


    private var latch: CountDownLatch? = CountDownLatch(1)

    fun get(): T? {
        awaitLatch()
        return result
    }

    private fun awaitLatch() {
        val local = latch ?: return
        try {
            local.await()
        } catch (ignored: InterruptedException) {
        }
    }

    init {
        AppContextProvider.getExecutor().execute(FutureTask<Void?>(Callable {
            try {
                result = callable.call()
            } finally {
                latch?.countDown()
            }
            null
        }))
    }
}
