/*
 * Declares an interface that exposes a read-only property of type Value.
 */
package unnamed

interface ValueHolder<V> {
    val value: Value
}
