/*
 * Extends StateSource with keyed lookup of context elements and a fork that returns a provider.
 */
package unnamed

public interface ContextProvider<S> : StateSource<S> {
    public fun getElement(key: ActivityContext.Key): ActivityContext

    public fun fork(): ContextProvider<S>
}
