/*
 * ThreadHolder that wraps the given Thread through the overridden thread property.
 */
package unnamed

class ThreadElement(override val thread: Thread) : ThreadHolder()
