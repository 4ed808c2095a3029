/*
 * Sets and restores the thread-bound elements of an ActivityContext around a piece of work.
 * updateContext returns a token, and restoreThreadContext must later receive that same token with
 * the same context. The token is a marker when the context has no ThreadBoundElement, the value
 * returned by updateThreadContext when it has one, and a ContextState when it has several.
 */
package unnamed

/**
 * Updates and restores the thread-bound elements of a context.
 */
object CoroutineContextUtils {
    private val noThreadElements = Marker("NO_THREAD_ELEMENTS")

    /**
     * The fold starts from 0. No bound elements give 0; one gives that element itself, because
     * takeIf rejects 0. Each later element counts up from 1, so three elements give 3.
     */
    fun foldCount(context: ActivityContext): Any =
        context.fold(0, countAll)!!

    fun updateContext(context: ActivityContext, oldState: Any?): Any? {
        val state = oldState ?: foldCount(context)
        return when {
            state == 0 -> noThreadElements
            state is Int -> context.fold(
                ContextState(context, state), elementUpdater
            )

            else -> (state as ThreadBoundElement<Any?>).updateThreadContext(context)
        }
    }

    // 计数统计
    private val countAll: (Any?, ActivityContext.Element) -> Any? = { count, element ->
        if (element is ThreadBoundElement<*>) (count as? Int ?: 1).takeIf { it != 0 }?.plus(1) ?: element
        else count
    }

    private val elementFinder: (ThreadBoundElement<*>?, ActivityContext.Element) -> ThreadBoundElement<*>? =
        { result, element ->
            result ?: (element as? ThreadBoundElement<*>)
        }

    // 将各元素的线程值写入状态
    private val elementUpdater: (ContextState, ActivityContext.Element) -> ContextState = { state, element ->
        when (element) {
            is ThreadBoundElement<*> -> element.also { bound ->
                state.set(bound, (bound as ThreadBoundElement<Any?>).updateThreadContext(state.context))
            }

            else -> null
        }?.let { state }
            ?: state
    }

    fun restoreThreadContext(context: ActivityContext, oldState: Any?) {
        when (oldState) {
            noThreadElements -> { /* specialValue is NO_THREAD_ELEMENTS */
            }

            is ContextState ->
                oldState.restore(context)

            else -> {
                // This branch is reached only when the context has one bound element, so the first
                // ThreadBoundElement found is the one that was updated.
                val element = context.fold(null, elementFinder)
                (element as ThreadBoundElement<Any?>).restoreThreadContext(context, oldState)
            }
        }
    }
}
