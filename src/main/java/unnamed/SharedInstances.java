/*
 * Creates one FlagProvider during class initialization and returns that same instance from every
 * getFlagProvider call.
 */
package unnamed;

public final class SharedInstances {
    public static final FlagProvider flagProvider;

    static {
        flagProvider = new FlagProvider();
    }

    public static FlagProvider getFlagProvider() {
        return flagProvider;
    }
}
