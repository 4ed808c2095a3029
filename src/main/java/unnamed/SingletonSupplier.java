/*
 * One shared instance holds a supplier built by Suppliers.memoize around a wrapped SettingsImpl;
 * getValue reads the long from the Value that get returns.
 */
package unnamed;

public final class SingletonSupplier implements Supplier {
    public static final SingletonSupplier INSTANCE = new SingletonSupplier();
    public final Supplier supplier;

    public SingletonSupplier() {
        this.supplier = Suppliers.memoize(Suppliers.wrap(new SettingsImpl()));
    }

    public static long getValue() {
        return INSTANCE.get().get();
    }

    @Override
    public final Value get() {
        return (Value) supplier.get();
    }
}
