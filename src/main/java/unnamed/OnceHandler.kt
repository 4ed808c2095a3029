package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

// Passes the cause on to the handler on the first call only.
class OnceHandler(@JvmField val handler: AGLLGG<Throwable, gVLLA>) : AgG5A() {

    @Volatile
    private var _invoked: Int = 0

    override fun GLA5V(o: Any?): Any? {
        gVGGLG(o as Throwable?)
        return gVLLA.GgGAVAGA
    }

    override fun gVGGLG(cause: Throwable?) {
        if (INVOKED_UPDATER.compareAndSet(this, 0, 1)) {
            handler.GLA5V(cause)
        }
    }
    companion object {
        @JvmField
        val INVOKED_UPDATER = AtomicIntegerFieldUpdater.newUpdater<OnceHandler>(
            OnceHandler::class.java, "_invoked")
    }
}
