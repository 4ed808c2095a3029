/*
 * Wraps a completion callback so that it fires at most once, guarded by an atomic int flag.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

// Passes the cause on to the handler on the first call only.
class OnceHandler(@JvmField val handler: Function1<Throwable?, Unit>) : CompletionHandlerBase() {

    @Volatile
    private var _invoked: Int = 0

    override fun invoke(o: Any?): Any? {
        invoke(o as Throwable?)
        return Unit
    }

    override fun invoke(cause: Throwable?) {
        // Only the call that flips the flag from 0 to 1 runs the handler, so repeated or
        // concurrent calls are dropped.
        if (INVOKED_UPDATER.compareAndSet(this, 0, 1)) {
            handler.invoke(cause)
        }
    }
    companion object {
        @JvmField
        val INVOKED_UPDATER = AtomicIntegerFieldUpdater.newUpdater<OnceHandler>(
            OnceHandler::class.java, "_invoked")
    }
}
