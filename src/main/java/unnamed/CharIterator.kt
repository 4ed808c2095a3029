/*
 * Adapts a Char iterator so that next() delegates to nextChar(), while remove() always throws
 * UnsupportedOperationException.
 */
package unnamed

abstract class CharIterator : MutableIterator<Char>, Cursor {
    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    abstract fun nextChar(): Char

    override fun next(): Char = nextChar()
}
