package unnamed

/**
 * Passes back a Result<T>; the context may be null.
 */
interface ContextCallback<in T> {
    fun onResult(result: Result<T>)
    val context: ActivityContext?
}
