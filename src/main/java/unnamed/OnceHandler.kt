package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

// Passes the cause on to the handler on the first call only.
class OnceHandler(@JvmField val handler: Function1<Throwable?, Unit>) : AgG5A() {

    @Volatile
    private var _invoked: Int = 0

    override fun GLA5V(o: Any?): Any? {
        gVGGLG(o as Throwable?)
        return Unit
    }

    override fun gVGGLG(cause: Throwable?) {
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
