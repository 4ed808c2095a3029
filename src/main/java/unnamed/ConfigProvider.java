/*
 * Supplies the config held statically in ConfigHolder, passing it through a not-null check before
 * returning it.
 */
package unnamed;

public final class ConfigProvider implements Provider2 {
    public static ConfigProvider create() {
        return LazyFactory.getInstance();
    }

    @Override
    public final Object get() {
        Config config = ConfigHolder.config;
        Preconditions.checkNotNull(config);

        return config;
    }
}
