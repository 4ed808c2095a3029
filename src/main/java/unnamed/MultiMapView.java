/*
 * Wraps a backing map so that size, isEmpty, containsKey and get treat the null key as absent,
 * while equality, hashing and value lookup fall to the base-class helpers.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.collect.Transformer;

// Map view that hides the entry stored under the null key.
public final class MultiMapView extends AbstractMapBase {

    public final Map map;

    public MultiMapView(Map map) {
        this.map = map;
    }

    @Override
    public final int size() {
        // Example: if the base count is 2 and null is mapped, size reports 1.
        boolean nullMapped = super.containsKey(null);
        return super.size() - (nullMapped ? 1 : 0);
    }

    @Override
    public final boolean isEmpty() {
        // Empty when the backing map has no entries, or when the base class counts one entry and
        // it is the null key.
        return this.map.isEmpty() || super.size() == 1 && super.containsKey(null);
    }

    @Override
    public final boolean containsKey(Object object) {
        return object != null && super.containsKey(object);
    }

    @Override
    public final boolean containsValue(Object object) {
        return super.containsValueImpl(object);
    }

    @Override
    public final Object get(Object object) {
       // A null key returns null without reading the map; other values are cast to List.
       if (object == null) return null;
        return (List) this.map.get(object);
    }

    @Override
    public final Set keySet() {
        return Maps.transform(this.map.keySet(), KeyTransformer.KEY_FUNCTION);
    }

    @Override
    public final Set entrySet() {
        return Maps.transform(this.map.entrySet(), Transformer.ENTRY_FUNCTION);
    }

    @Override
    public final boolean equals(Object object) {
        // null is never equal; any other object goes to the base equality helper.
        return object != null && super.equalsImpl(object);
    }

    @Override
    public final int hashCode() {
        return super.hashCodeImpl();
    }

    @Override
    public final Map getBackingMap() {
        return this.map;
    }

    @Override
    public final Object getBackingObject() {
        return this.map;
    }
}
