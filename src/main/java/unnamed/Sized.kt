/*
 * A Source that can also report how many elements it holds through size().
 */
package unnamed

interface Sized<R : Any?> : Source<R> {
    fun size(): Int
}
