// Stand-in for kotlin-stdlib internal types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package unnamed

/**
 * Lacks the stdlib's cap at Int.MAX_VALUE, so sizes above about 536 million overflow to a negative
 * value.
 */
fun mapCapacity(expectedSize: Int): Int = expectedSize * 4 / 3 + 1

object EmptyReadOnlySet : Set<Nothing> by kotlin.collections.emptySet()

object EmptyReadOnlyList : List<Nothing> by kotlin.collections.emptyList()

class ArrayElementIterator<T>(private val array: Array<T>) : Iterator<T> {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size
    override fun next(): T = array[index++]
}

interface Cursor

interface Source<out R>

interface Mapper<T, V>

interface Accessor

interface ValueGetter<V>

interface ElementContext {
    interface ElementKey<E>
}

abstract class KeyedElement(key: ElementContext.ElementKey<*>)
