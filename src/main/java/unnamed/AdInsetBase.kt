/*
 * Declares an open subclass of BaseCoroutine with no members of its own.
 */
package unnamed

open class AdInsetBase : BaseCoroutine()
