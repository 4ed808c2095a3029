package unnamed

/**
 * Passes back a result of type T; the context may be null.
 */
interface ContextCallback<T> {
    fun onResult(result: T)
    fun getContext(): ActivityContext?
}
