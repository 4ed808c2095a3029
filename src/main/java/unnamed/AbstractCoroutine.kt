/*
 * Base for coroutines that are also jobs. Its context is the parent context plus this object. A
 * result passed to onResult is turned into a completion state once, and afterResume then runs the
 * completion step. handleResult routes a final state to onCancellation or onSuccess, which
 * subclasses override.
 */
package unnamed

internal abstract class AbstractCoroutine<T>(
    parentContext: ActivityContext,
    initParent: Boolean,
    active: Boolean
) : JobSupport(active), ContextCallback<T>, ValueProvider {
    init { if (initParent) initParentJob(parentContext[Job]) }
    final override val context: ActivityContext = parentContext + this
    override val coroutineContext: ActivityContext get() = context
    open fun afterResume(state: Any?){
        afterCompletionInternal(state)
    }
    override val isActive: Boolean get() = super.isActive
    final override fun onResult(result: Result<T>) {
        val state = makeCompletingOnce(toState(result))
        // While children are still running, completion is left to them, so afterResume is skipped
        // here.
        if (state === COMPLETING_WAITING_CHILDREN) return
        afterResume(state)
    }

    final override fun handleResult(state: Any?) {
        if (state is CompletedExceptionally) {
            onCancellation(state.cause, state.handled)
        } else {
            onSuccess(state as T)
        }
    }

    override fun cancellationMessage(): String = "${handle(this)} was cancelled"

    open fun onSuccess(value: T) {}

    open fun onCancellation(cause: Throwable, handled: Boolean) {}

    final override fun handleCoroutineException(e: Throwable) {
        reportCoroutineException(context, e)
    }
    fun <R> start(start: CoroutineStart, receiver: R, block: suspend R.() -> T) {
        start.dispatch(block, receiver, this)
    }
    override fun nameString(): String {
        // Without a coroutine name the base name is used as is; otherwise the name is quoted and
        // put in front, e.g. "worker":<base name>.
        val coroutineName = context.coroutineName ?: return super.nameString()
        return "\"$coroutineName\":${super.nameString()}"
    }
}
