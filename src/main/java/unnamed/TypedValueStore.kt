package unnamed

/**
 * Base class for a store for typed values.
 */
abstract class TypedValueStore {
    /**
     * Values may be null, and keys are matched by the Key implementation's equals.
     */
    val store = mutableMapOf<Key<*>, Any?>()

    /**
     * Default [TypedValueStore] implementation to be used as the shared instance.
     */
    class Default : TypedValueStore() {

        companion object {
            val instance = Default()
        }
    }

    /**
     * A type-safe identifier for values in a [TypedValueStore].
     */
    interface Key<T>
}
