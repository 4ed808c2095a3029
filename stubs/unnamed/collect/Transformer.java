// Stand-in for Guava collect types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
// Kept outside package unnamed (MultiMapView.java imports it) because unnamed.Transformer is another fragment.
package unnamed.collect;

public final class Transformer {
    public static final Object ENTRY_FUNCTION = null;
}
