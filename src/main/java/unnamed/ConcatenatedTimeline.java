/*
 * Presents a list of child timelines as one timeline by shifting indices with per-child offsets
 * and pairing ids with the child's own uid. Subclasses supply the offsets, index lookups, uids and
 * child timelines through the abstract methods, and the child count is fixed from the shuffle
 * order's length at construction. Traversal steps inside the current child first, then moves child
 * by child in plain or shuffle order, skipping empty children, and returns -1 when nothing is
 * left.
 */
package unnamed;

import android.util.Pair;

import java.util.Objects;

public abstract class ConcatenatedTimeline extends AbstractTimeline {
    public final ShuffleOrder shuffleOrder;
    public final int childCount;

    /**
     * The child count must match the shuffle order, because shuffle-mode traversal asks the
     * shuffle order for neighbouring children.
     */
    public ConcatenatedTimeline(boolean isAtomic, ShuffleOrder shuffleOrder, byte[] extra) {
        this.shuffleOrder = shuffleOrder;
        this.childCount = shuffleOrder.getLength();
    }

    @Override
    public final Period getPeriod(int periodIndex, Period period, long positionUs) {
        // The child's period offset is subtracted before the child is queried, and its window
        // offset is then added onto the period's window indices.
        int childIndex = getChildIndexForWindow(periodIndex);
        int firstWindowIndexInChild = getChildPeriodOffset(childIndex);
        int firstPeriodIndexInChild = getChildWindowOffset(childIndex);
        getChildTimeline(childIndex).getPeriod(periodIndex - firstWindowIndexInChild, period, positionUs);
        Object childUid = getChildUid(childIndex);
        // A placeholder uid becomes the bare child uid, while any real uid becomes Pair(childUid,
        // periodUid), so uids from different children stay distinct.
        period.uid = !Period.PLACEHOLDER_UID.equals(period.uid) ? Pair.create(childUid, period.uid) : childUid;
        period.windowIndex += firstPeriodIndexInChild;
        period.firstWindowIndex += firstPeriodIndexInChild;
        return period;
    }

    @Override
    public final int getNextPeriodIndex(int periodIndex, int repeatMode, boolean shuffleModeEnabled) {
        int childIndex = getChildIndexForWindow(periodIndex);
        int firstPeriodIndexInChild = getChildPeriodOffset(childIndex);
        // Repeat mode 2 is turned into 0 for the child, so a child never wraps around by itself
        // and the wrap is decided below, across all children.
        int nextPeriodIndexInChild = getChildTimeline(childIndex).getNextPeriodIndex(periodIndex - firstPeriodIndexInChild, repeatMode == 2 ? 0 : repeatMode, shuffleModeEnabled);
        if (nextPeriodIndexInChild != -1) {
            return firstPeriodIndexInChild + nextPeriodIndexInChild;
        }
        int nextChildIndex = getNextChildIndex(childIndex, shuffleModeEnabled);
        // Empty children are skipped: with children A, B (empty) and C in plain order, leaving A's
        // last period lands on C's first window.
        while (nextChildIndex != -1 && getChildTimeline(nextChildIndex).isEmpty()) {
            nextChildIndex = getNextChildIndex(nextChildIndex, shuffleModeEnabled);
        }
        if (nextChildIndex != -1) {
            return getChildPeriodOffset(nextChildIndex) + getChildTimeline(nextChildIndex).getFirstWindowIndex(shuffleModeEnabled);
        }
        // Only repeat mode 2 wraps around, to the first entry; every other mode ends with -1.
        if (repeatMode == 2) {
            return getFirstWindowIndex(shuffleModeEnabled);
        }
        return -1;
    }

    @Override
    public final int getFirstWindowIndex(boolean shuffleModeEnabled) {
        // Returns -1 when there are no children, or when every child reached by stepping forward
        // is empty.
        int i = this.childCount;
        if (i == 0) {
            return -1;
        }
        int firstChildIndex = shuffleModeEnabled ? this.shuffleOrder.getFirstIndex() : 0;
        while (getChildTimeline(firstChildIndex).isEmpty()) {
            firstChildIndex = getNextChildIndex(firstChildIndex, shuffleModeEnabled);
            if (firstChildIndex == -1) {
                return -1;
            }
        }
        return getChildPeriodOffset(firstChildIndex) + getChildTimeline(firstChildIndex).getFirstWindowIndex(shuffleModeEnabled);
    }

    @Override
    public final Object getUidOfPeriod(int periodIndex) {
        // Unlike getPeriod, the child is found with getChildIndexForPeriod, and the window offset
        // is the one subtracted.
        int childIndex = getChildIndexForPeriod(periodIndex);
        int firstPeriodIndexInChild = getChildWindowOffset(childIndex);
        Object periodUid = getChildTimeline(childIndex).getUidOfPeriod(periodIndex - firstPeriodIndexInChild);
        return Pair.create(getChildUid(childIndex), periodUid);
    }

    @Override
    public final Window getPeriodPosition(Object uid, Window period) {
        // The uid must be a Pair of child uid and period uid, as built by getUidOfPeriod; any
        // other object fails the cast.
        Pair pair = (Pair) uid;
        Object childUid = pair.first;
        Object periodUid = pair.second;
        int childIndex = getChildIndexForUid(childUid);
        int firstWindowIndexInChild = getChildPeriodOffset(childIndex);
        getChildTimeline(childIndex).getPeriodPosition(periodUid, period);
        period.firstPeriodIndex += firstWindowIndexInChild;
        // The caller's combined uid replaces the child's own.
        period.uid = uid;
        return period;
    }

    /**
     * Plain order stops at the last child with -1, while shuffle order defers entirely to the
     * shuffle order.
     */
    public final int getNextChildIndex(int childIndex, boolean shuffleModeEnabled) {
        if (shuffleModeEnabled) {
            return this.shuffleOrder.getNextIndex(childIndex);
        }
        if (childIndex < this.childCount - 1) {
            return childIndex + 1;
        }
        return -1;
    }

    @Override
    public final int getPeriodIndex(Object uid) {
        // Non-Pair uids, unknown child uids and unknown period uids all give -1 rather than
        // throwing.
        if (!(uid instanceof Pair)) {
            return -1;
        }
        Pair pair = (Pair) uid;
        Object childUid = pair.first;
        Object periodUid = pair.second;
        int childIndex = getChildIndexForUid(childUid);
        if (childIndex == -1) {
            return -1;
        }
        int periodIndexInChild = getChildTimeline(childIndex).getPeriodIndex(periodUid);
        if (periodIndexInChild == -1) {
            return -1;
        }
        return getChildWindowOffset(childIndex) + periodIndexInChild;
    }

    @Override
    public final Window getWindowAt(int windowIndex, Window window, boolean setTag) {
        int childIndex = getChildIndexForPeriod(windowIndex);
        int firstWindowIndexInChild = getChildPeriodOffset(childIndex);
        int firstPeriodIndexInChild = getChildWindowOffset(childIndex);
        getChildTimeline(childIndex).getWindowAt(windowIndex - firstPeriodIndexInChild, window, setTag);
        window.firstPeriodIndex += firstWindowIndexInChild;
        if (setTag) {
            Object newUid = getChildUid(childIndex);
            Object oldUid = window.uid;
            // With setTag set, a child that leaves the window uid null makes this throw
            // NullPointerException.
            Objects.requireNonNull(oldUid);
            window.uid = Pair.create(newUid, oldUid);
        }
        return window;
    }

    public final int getPreviousChildIndex(int childIndex, boolean shuffleModeEnabled) {
        if (shuffleModeEnabled) {
            return this.shuffleOrder.getPreviousIndex(childIndex);
        }
        if (childIndex > 0) {
            return childIndex - 1;
        }
        return -1;
    }

    @Override
    public final int getPreviousPeriodIndex(int periodIndex, int repeatMode, boolean shuffleModeEnabled) {
        int childIndex = getChildIndexForWindow(periodIndex);
        int firstPeriodIndexInChild = getChildPeriodOffset(childIndex);
        // The child is queried with repeat mode 0, whatever the caller passed. This method never
        // wraps, so it ends with -1.
        int previousPeriodIndexInChild = getChildTimeline(childIndex).getPreviousPeriodIndex(periodIndex - firstPeriodIndexInChild, 0, shuffleModeEnabled);
        if (previousPeriodIndexInChild != -1) {
            return firstPeriodIndexInChild + previousPeriodIndexInChild;
        }
        // Empty children are stepped over backwards, mirroring the forward walk in
        // getNextPeriodIndex.
        int previousChildIndex = getPreviousChildIndex(childIndex, shuffleModeEnabled);
        while (previousChildIndex != -1 && getChildTimeline(previousChildIndex).isEmpty()) {
            previousChildIndex = getPreviousChildIndex(previousChildIndex, shuffleModeEnabled);
        }
        if (previousChildIndex != -1) {
            return getChildPeriodOffset(previousChildIndex) + getChildTimeline(previousChildIndex).getLastWindowIndex(shuffleModeEnabled);
        }
        return -1;
    }

    @Override
    public final int getLastWindowIndex(boolean shuffleModeEnabled) {
        int i = this.childCount;
        if (i == 0) {
            return -1;
        }
        // Walks backward from the last child, or the shuffle order's last, until a non-empty child
        // is found, and gives -1 if there is none.
        int lastChildIndex = shuffleModeEnabled ? this.shuffleOrder.getLastIndex() : i - 1;
        while (getChildTimeline(lastChildIndex).isEmpty()) {
            lastChildIndex = getPreviousChildIndex(lastChildIndex, shuffleModeEnabled);
            if (lastChildIndex == -1) {
                return -1;
            }
        }
        return getChildPeriodOffset(lastChildIndex) + getChildTimeline(lastChildIndex).getLastWindowIndex(shuffleModeEnabled);
    }

    /**
     * Added to windowIndex in getPeriod and to the result of getPeriodIndex, and subtracted before
     * the child is queried in getUidOfPeriod and getWindowAt.
     */
    public abstract int getChildWindowOffset(int childIndex);

    /**
     * Subtracted before the child is queried in getPeriod and in the next and previous period
     * walks, and added onto results and firstPeriodIndex fields elsewhere.
     */
    public abstract int getChildPeriodOffset(int childIndex);

    public abstract int getChildIndexForPeriod(int periodIndex);

    public abstract int getChildIndexForWindow(int windowIndex);

    public abstract int getChildIndexForUid(Object childUid);

    public abstract Object getChildUid(int childIndex);

    public abstract AbstractTimeline getChildTimeline(int childIndex);
}
