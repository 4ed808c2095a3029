/*
 * Each get call wraps the cache from the lazy provider in a new CacheImpl.
 */
package unnamed;

public final class CacheImplFactory implements Provider2 {
    public final LazyProvider provider;

    public CacheImplFactory(LazyProvider provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        return new CacheImpl((Cache) provider.get());
    }
}
