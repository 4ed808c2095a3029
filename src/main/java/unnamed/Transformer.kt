package unnamed

/** Transformation of a value. */
public fun interface Transformer<in P1, V> : Source<V> {
    /**
     * P1 is only consumed, so a Transformer of Any accepts narrower inputs.
     */
    public operator fun invoke(value: P1): V
}
