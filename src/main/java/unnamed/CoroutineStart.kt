/*
 * Start modes for a coroutine. dispatch starts the block cancellably for DEFAULT, atomically for
 * ATOMIC and undispatched for UNDISPATCHED, while LAZY does nothing here.
 */
package unnamed

public enum class CoroutineStart {
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED;

    public val isLazy: Boolean
        get() = this === CoroutineStart.LAZY

    public fun <R, T> dispatch(block: suspend R.() -> T, receiver: R, completion: ContextCallback<T>): Unit =
        when (this) {
            CoroutineStart.DEFAULT -> {
                block.startCoroutineCancellable(receiver, completion)
            }
            CoroutineStart.ATOMIC -> {
                block.startCoroutine(receiver, completion)
            }
            CoroutineStart.UNDISPATCHED -> {
                block.startCoroutineUndispatched(receiver, completion)
            }
            CoroutineStart.LAZY -> {}
        }
}
