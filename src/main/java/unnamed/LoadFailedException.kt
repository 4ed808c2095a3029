/*
 * An open RuntimeException with no message, visible only within this module.
 */
package unnamed

internal open class LoadFailedException : RuntimeException()
