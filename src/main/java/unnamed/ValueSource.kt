/*
 * Combines ValueHolder and ValueGetter and adds a get that may return null.
 */
package unnamed

internal interface ValueSource<V> :
    ValueHolder<V>,
    ValueGetter<V> {
    fun get(): V?
}
