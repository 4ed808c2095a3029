/*
 * Implements AdInsetCallback as a handler that is never cancelled and whose cancel does nothing.
 */
package unnamed

open class NoOpHandler : AdInsetCallback {
    override val isCancelled: Boolean
        get() = false

    override fun cancel() {}
}
