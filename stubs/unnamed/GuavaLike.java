// Stand-in for Guava collect / futures types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package unnamed;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

abstract class AbstractMapBase extends AbstractMap<Object, Object> {
    abstract Map getBackingMap();
    abstract Object getBackingObject();
    boolean containsValueImpl(Object value) { return getBackingMap().containsValue(value); }
    boolean equalsImpl(Object other) { return getBackingMap().equals(other); }
    int hashCodeImpl() { return getBackingMap().hashCode(); }
}

final class KeyTransformer {
    static final Object KEY_FUNCTION = null;
}

final class Maps {
    static Set transform(Set set, Object function) { return set; }
}

interface ResultCallback {
    void onSuccess(Object result);
    void onFailure(Throwable throwable);
}

final class PendingFuture {}

final class Owner {
    Object registry;
}

final class FutureRegistry {
    static FutureRegistry of(Object registry) { return new FutureRegistry(); }
    void complete(PendingFuture future) {}
    void fail(PendingFuture future, Throwable throwable) {}
}
