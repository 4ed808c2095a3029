/*
 * Forwards each onError cause straight to the lambda given at construction.
 */
package unnamed

class ErrorCallback(val handler: (Throwable) -> Unit) : CompletionCancelHandler() {

    override fun onError(cause: Throwable) {
        handler.invoke(cause)
    }
}
