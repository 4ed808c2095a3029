// Stand-in for kotlinx.coroutines internal types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

interface ActivityContext {
    interface Key
    interface Element : ActivityContext

    val coroutineName: String? get() = null
    operator fun get(key: Key): Element? = null
    /**
     * Gives back only the right-hand context and drops every element of the left, while
     * CoroutineContext.plus merges the two.
     */
    operator fun plus(context: ActivityContext): ActivityContext = context
    fun <R> fold(initial: R, operation: (R, Element) -> R): R = initial
    /**
     * Does nothing here, while the kotlinx ensureActive throws a CancellationException once the
     * job is cancelled.
     */
    fun ensureActive() {}
}

object EmptyContext : ActivityContext

object ContextKey : ActivityContext.Key, CoroutineContext.Key<ContinuationInterceptor>

interface StateSource<S>

interface SelfDescribingCallback

open class CoroutineBase

interface Job : ActivityContext.Element {
    companion object Key : ActivityContext.Key
}

abstract class JobSupport(active: Boolean) : Job {
    abstract val coroutineContext: ActivityContext
    /**
     * Always false here, while JobSupport reports true until the job completes or is cancelled.
     */
    open val isActive: Boolean get() = false
    fun initParentJob(parent: ActivityContext.Element?) {}
    fun makeCompletingOnce(proposedUpdate: Any?): Any? = proposedUpdate
    fun afterCompletionInternal(state: Any?) {}
    open fun handleResult(state: Any?) {}
    open fun cancellationMessage(): String = "Job was cancelled"
    open fun handleCoroutineException(exception: Throwable) {}
    open fun nameString(): String = classSimpleName
}

class CompletedExceptionally(val cause: Throwable, val handled: Boolean)

open class CompletedWithException(cause: Throwable, handled: Boolean)

class SuspendedContinuation<T>

abstract class CompletionCancelHandler {
    abstract fun onError(cause: Throwable)
}

abstract class CompletionHandlerBase {
    abstract fun invoke(o: Any?): Any?
    abstract fun invoke(cause: Throwable?)
}

interface AdState {
    fun getPlaceholder(): AdResult?
    fun isActive(): Boolean
}

class AdResult

class Marker(symbol: String)

class SentinelToken(symbol: String)

internal val COMPLETING_WAITING_CHILDREN = Marker("COMPLETING_WAITING_CHILDREN")

internal val NO_THREAD_ELEMENTS = Marker("NO_THREAD_ELEMENTS")

internal fun <T> toState(result: Result<T>): Any? = result.fold({ it }, { CompletedExceptionally(it, false) })

internal fun handle(coroutine: Any): String = coroutine.classSimpleName

internal fun reportCoroutineException(context: ActivityContext, exception: Throwable) {}

internal val Any.classSimpleName: String get() = javaClass.simpleName

internal val Any.hexAddress: String get() = Integer.toHexString(System.identityHashCode(this))

/**
 * This and the two functions below never run the block or call the completion, unlike the kotlinx
 * start functions.
 */
internal fun <R, T> (suspend R.() -> T).startCoroutineCancellable(receiver: R, completion: ContextCallback<T>) {}

internal fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: ContextCallback<T>) {}

internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: ContextCallback<T>) {}

internal object CoroutineContextKt {
    fun newContext(scope: ValueProvider, context: ActivityContext): ActivityContext = context
}

internal fun CoroutineContext.newCoroutineContext(context: ActivityContext): ActivityContext = context

internal open class StandardCoroutine(parentContext: ActivityContext, active: Boolean) :
    AbstractCoroutine<Unit>(parentContext, true, active) {
    override fun provide(): ActivityContext? = context
}

internal class LazyCoroutine(parentContext: ActivityContext, block: suspend ValueProvider.() -> Unit) :
    StandardCoroutine(parentContext, false)

internal open class ScopedCoroutine<T>(context: ActivityContext, uCont: Continuation<T>) :
    AbstractCoroutine<T>(context, true, true) {
    override fun provide(): ActivityContext? = context
    fun <R> startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? = null
}

internal class ThreadContextCoroutine<T>(context: ActivityContext, uCont: Continuation<T>) :
    ScopedCoroutine<T>(context, uCont) {
    val hasChanged: Boolean get() = true
}

internal class DispatchedCoroutine<T>(context: ActivityContext, uCont: Continuation<T>) :
    ScopedCoroutine<T>(context, uCont) {
    fun getResult(): Any? = null
}

class ContextState(val context: ActivityContext, size: Int) {
    fun set(element: ThreadBoundElement<*>, value: Any?) {}
    fun restore(context: ActivityContext) {}
}

interface ThreadBoundElement<S> : ActivityContext.Element {
    fun updateThreadContext(context: ActivityContext): S
    fun restoreThreadContext(context: ActivityContext, oldState: S)
}

internal fun ContextCallback<*>.updateThreadContext(context: ActivityContext, oldValue: Any?): ThreadContextCoroutine<*>? = null

open class EventLoop {
    val isUnconfinedLoopActive: Boolean get() = false
    fun dispatchUnconfined(task: DispatchedTask<*>) {}
    fun incrementUseCount(unconfined: Boolean) {}
    fun decrementUseCount(unconfined: Boolean) {}
    fun processUnconfinedEvent(): Boolean = false
}

object ThreadLocalEventLoop {
    /**
     * A single instance shared by all threads, while kotlinx keeps one event loop per thread.
     */
    val eventLoop: EventLoop = EventLoop()
}

abstract class DispatchedTask<in T>(@JvmField var resumeMode: Int) : Runnable {
    abstract val delegate: ContextCallback<T>
    open fun takeState(): Any? = null
    open fun getExceptionalResult(state: Any?): Throwable? = (state as? CompletedExceptionally)?.cause
    @Suppress("UNCHECKED_CAST")
    open fun <R> getSuccessfulResult(state: Any?): R = state as R
    fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {}
}

internal open class DispatchedContinuation<T>(@JvmField val dispatcher: Dispatcher, delegate: Continuation<T>) :
    Continuation<T> by delegate {
    lateinit var continuation: AbstractCoroutine<T>
    @JvmField var countOrElement: Any? = null
    fun release() {}
}

/**
 * Passes every block straight through and ignores the parallelism, while limitedParallelism caps
 * how many run at once.
 */
internal class LimitedDispatcher(private val dispatcher: Dispatcher, parallelism: Int) : Dispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) = dispatcher.dispatch(context, block)
}

object AppDispatchers {
    lateinit var main: MainDispatcher
}

abstract class SchedulerTask(@JvmField var expirationTime: Long, @JvmField var taskContext: SchedulerTaskContext) : Runnable

interface SchedulerTaskContext {
    fun afterTask()
}

abstract class ThreadHolder {
    abstract val thread: Thread
}
