/*
 * Records a continuation's exceptional completion, using a CancellationException when no cause is
 * given, and lets one caller atomically claim its resumption.
 */
package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

class ResumeGuardException(continuation: SuspendedContinuation<*>, cause: Throwable?, handled: Boolean) :
    CompletedWithException(
        cause ?: CancellationException(
            "Continuation $continuation was cancelled normally"
        ), handled
    ) {
    @Volatile
    private var _resumed = 0

    /**
     * Only the first call swaps 0 to 1 and returns true; later calls get false, since nothing
     * resets the flag.
     */
    fun tryResume(): Boolean = resumedUpdater.compareAndSet(this, 0, 1)

    private companion object {
        @JvmField
        val resumedUpdater = AtomicIntegerFieldUpdater.newUpdater(ResumeGuardException::class.java, "_resumed")
    }
}
