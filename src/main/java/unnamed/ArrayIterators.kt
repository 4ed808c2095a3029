/*
 * Returns an ArrayElementIterator that walks the given array.
 */
package unnamed

internal object ArrayIterators {
    fun <T> iterator(array: Array<T>) : Iterator<T> {
        return ArrayElementIterator(array)
    }
}
