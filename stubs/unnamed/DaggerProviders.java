// Stand-in for Dagger-style provider/factory types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package unnamed;

interface Provider2 {
    Object get();
}

class LazyProvider {
    Object get() { return null; }
}

final class LazyFactory {
    static ConfigProvider getInstance() { return null; }
}

final class Preconditions {
    /**
     * Returns nothing here, while Dagger's checkNotNull returns the reference it checked.
     */
    static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }
}

final class Config {}

final class ConfigHolder {
    static Config config;
}

final class Cache {}

final class CacheImpl {
    CacheImpl(Cache cache) {}
}

final class Settings {}

final class Parser {}

final class Token {}

interface TokenSource {
    Token getToken();
}

final class ProviderFactory {}

final class FlagProvider {}
