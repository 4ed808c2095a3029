/*
 * Singleton immutable empty map whose key, value and entry views are shared empty read-only
 * collections, and which equals any empty map.
 */
package unnamed

import java.io.Serializable

internal object EmptyMap : Map<Any?, Nothing>, Serializable {
    /**
     * Deserialization returns this same object, so EmptyMap stays a single instance.
     */
    private fun readResolve(): Any = EmptyMap

    override val size: Int get() = 0
    override fun isEmpty(): Boolean = true
    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override operator fun get(key: Any?): Nothing? = null
    override val keys: Set<Nothing> get() = EmptyReadOnlySet
    override val values: Collection<Nothing> get() = EmptyReadOnlyList
    override val entries: Set<Map.Entry<Any?, Nothing>> get() = EmptyReadOnlySet

    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    /**
     * Zero matches the hash of any empty map under the Map contract.
     */
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"
}
