/*
 * Open class that adds nothing to CoroutineBase.
 */
package unnamed

open class BaseCoroutine() : CoroutineBase()
