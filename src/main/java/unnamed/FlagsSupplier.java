/*
 * One shared instance holds a supplier built by Suppliers.memoize around a wrapped FlagsImpl, and
 * initialize, isEnabled and get all go through it.
 */
package unnamed;

public final class FlagsSupplier implements Supplier {
    public static final FlagsSupplier INSTANCE;
    public final Supplier supplier;

    static {
        INSTANCE = new FlagsSupplier();
    }

    public FlagsSupplier() {
        this.supplier = Suppliers.memoize(Suppliers.wrap(new FlagsImpl()));
    }

    /**
     * Returns true once load has been called on the supplied value.
     */
    public static boolean initialize() {
        INSTANCE.get().load();
        return true;
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final FlagValue get() {
        return (FlagValue) supplier.get();
    }
}
