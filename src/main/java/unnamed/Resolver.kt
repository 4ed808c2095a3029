package unnamed

/**
 * Resolves values of type [V] for keys of type [T]
 */
interface Resolver<T, V> : ValueProvider, Mapper<T, V> {
    /**
     * Create the [Resolver.Descriptor]
     */
    fun createDescriptor(): Descriptor<T, V>

    /**
     * 获取键对应的值
     * */
    fun get(key: T): V

    /**
     * Descriptor of a [Resolver]
     * */
    interface Descriptor<T, V> :
        Accessor,
        Source<V>,
        Mapper<T, V>
}
