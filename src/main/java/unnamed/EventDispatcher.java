/*
 * Holds a list of listener and handler pairs together with the window index and media period it
 * dispatches for; copies made by copyWithMediaPeriod reuse the same list.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

public final class EventDispatcher {
    public final CopyOnWriteArrayList listeners;
    public final int windowIndex;
    public final MediaPeriodId mediaPeriodId;

    public EventDispatcher() {
        this(new CopyOnWriteArrayList(), 0, null);
    }

    public final void addListener(Handler defaultEventHandler, DispatchListener listener) {
        // Throws NullPointerException for a null listener before anything is added.
        listener.getClass();
        this.listeners.add(new ListenerHolder(defaultEventHandler, listener));
    }

    public final void removeListener(DispatchListener listener) {
        // Removes every holder whose listener is the same object, not merely an equal one;
        // removing while iterating the copy-on-write list does not throw.
        for (ListenerHolder listenerAndHandler : (CopyOnWriteArrayList<ListenerHolder>) this.listeners) {
            if (listenerAndHandler.listener == listener) {
                this.listeners.remove(listenerAndHandler);
            }
        }
    }

    public EventDispatcher(CopyOnWriteArrayList listenerAndHandlers, int windowIndex, MediaPeriodId mediaPeriodId) {
        this.listeners = listenerAndHandlers;
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }

    /**
     * The copy shares this list, so listeners added or removed through either one are seen by
     * both.
     */
    public final EventDispatcher copyWithMediaPeriod(int windowIndex, MediaPeriodId mediaPeriodId) {
        return new EventDispatcher(this.listeners, windowIndex, mediaPeriodId);
    }
}
