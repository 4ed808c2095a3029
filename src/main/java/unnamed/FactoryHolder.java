/*
 * Exposes one shared ProviderFactory, created when the class is initialized.
 */
package unnamed;

public final class FactoryHolder {
    public static final ProviderFactory FACTORY = new ProviderFactory();

    public static ProviderFactory getFactory() {
        return FACTORY;
    }
}
