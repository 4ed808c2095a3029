// Stand-in for ExoPlayer media timeline / event types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package unnamed;

import android.media.metrics.LogSessionId;
import android.os.Handler;

abstract class AbstractTimeline {
    public abstract boolean isEmpty();
    public abstract Period getPeriod(int periodIndex, Period period, long positionUs);
    public abstract int getNextPeriodIndex(int periodIndex, int repeatMode, boolean shuffleModeEnabled);
    public abstract int getPreviousPeriodIndex(int periodIndex, int repeatMode, boolean shuffleModeEnabled);
    public abstract int getFirstWindowIndex(boolean shuffleModeEnabled);
    public abstract int getLastWindowIndex(boolean shuffleModeEnabled);
    public abstract Object getUidOfPeriod(int periodIndex);
    public abstract Window getPeriodPosition(Object uid, Window window);
    public abstract int getPeriodIndex(Object uid);
    public abstract Window getWindowAt(int windowIndex, Window window, boolean setTag);
}

interface ShuffleOrder {
    int getLength();
    int getFirstIndex();
    int getLastIndex();
    int getNextIndex(int index);
    int getPreviousIndex(int index);
}

final class Period {
    static final Object PLACEHOLDER_UID = new Object();
    Object uid;
    int windowIndex;
    int firstWindowIndex;
}

final class Window {
    Object uid;
    int firstPeriodIndex;
}

final class MediaPeriodId {}

interface DispatchListener {}

final class ListenerHolder {
    final DispatchListener listener;
    /**
     * Drops the handler, while ExoPlayer's listener holder keeps it to post each event on that
     * handler's thread.
     */
    ListenerHolder(Handler handler, DispatchListener listener) { this.listener = listener; }
}

interface LogSessionSource {
    LogSessionId getLogSessionId();
}
