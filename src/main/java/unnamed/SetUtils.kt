/*
 * Builds read-only and hash-based sets from varargs, returning the shared empty set when there are
 * no elements.
 */
package unnamed

inline fun <T> setOf(vararg elements: T): Set<T> =
    if (elements.size > 0) elements.toSet() else emptySet()
inline fun <T> emptySet(): Set<T> = EmptyReadOnlySet

inline fun <T> hashSetOf(vararg elements: T): HashSet<T> = elements.toCollection(
    HashSet<T>(mapCapacity(elements.size)))

inline fun <T> linkedSetOf(vararg elements: T): MutableSet<T> = elements.toCollection(
    LinkedHashSet<T>(mapCapacity(elements.size)))

/**
 * An empty set gives the shared empty set, a single element gives a fresh one-element copy, and
 * larger sets come back unchanged.
 */
inline fun <T> Set<T>.optimizeReadOnlySet(): Set<T> = when (size) {
    0 -> emptySet()
    1 -> setOf(this.iterator().next())
    else -> this
}
