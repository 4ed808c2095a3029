/*
 * Exposes many statistics and three labels as static getters. Each getter calls getSnapshot on the
 * shared INSTANCE and reads one value from the StatsSnapshotData it returns. The snapshot comes
 * from a StatsSnapshotFactory wrapped first by SuppliersImpl.memoize and then by
 * synchronizedSupplier, and all getters share that one supplier. StatsProvider is itself a
 * Supplier, so it can also be passed wherever one is expected.
 */
package unnamed;

public final class StatsProvider implements Supplier {
    /**
     * Created during class initialization, so the supplier chain below is built once per class
     * load, and every static getter goes through it.
     */
    public static final StatsProvider INSTANCE = new StatsProvider();
    public final Supplier snapshotSupplier;

    public StatsProvider() {
        // memoize wraps the factory first and synchronizedSupplier wraps the result, so the lock
        // guards each call into the memoizing supplier.
        this.snapshotSupplier = SuppliersImpl.synchronizedSupplier(SuppliersImpl.memoize(new StatsSnapshotFactory()));
    }

    /**
     * Every long getter from here on follows the same pattern, one getSnapshot call and then one
     * field read, so two getters called in a row each fetch the snapshot again.
     */
    public static long getUptimeMs() {
        return INSTANCE.getSnapshot().getUptimeMs();
    }

    public static long getPacketCount() {
        return INSTANCE.getSnapshot().getPacketCount();
    }

    public static long getRetryCount() {
        return INSTANCE.getSnapshot().getRetryCount();
    }

    public static long getFrameBytes() {
        return INSTANCE.getSnapshot().getFrameBytes();
    }

    public static long getPendingCount() {
        return INSTANCE.getSnapshot().getPendingCount();
    }

    public static long getPeakBytes() {
        return INSTANCE.getSnapshot().getPeakBytes();
    }

    public static long getStartCount() {
        return INSTANCE.getSnapshot().getStartCount();
    }

    public static long getFooterCount() {
        return INSTANCE.getSnapshot().getFooterCount();
    }

    public static long getStallCount() {
        return INSTANCE.getSnapshot().getStallCount();
    }

    public static long getEndCount() {
        return INSTANCE.getSnapshot().getEndCount();
    }

    public static long getCacheHits() {
        return INSTANCE.getSnapshot().getCacheHits();
    }

    public static long getErrorBytes() {
        return INSTANCE.getSnapshot().getErrorBytes();
    }

    public static long getWindowCount() {
        return INSTANCE.getSnapshot().getWindowCount();
    }

    public static long getTrackCount() {
        return INSTANCE.getSnapshot().getTrackCount();
    }

    public static long getRequestCount() {
        return INSTANCE.getSnapshot().getRequestCount();
    }

    public static long getPlaybackCount() {
        return INSTANCE.getSnapshot().getPlaybackCount();
    }

    public static long getBytesSent() {
        return INSTANCE.getSnapshot().getBytesSent();
    }

    public static long getSeekCount() {
        return INSTANCE.getSnapshot().getSeekCount();
    }

    public static long getHeaderCount() {
        return INSTANCE.getSnapshot().getHeaderCount();
    }

    public static long getFrameCount() {
        return INSTANCE.getSnapshot().getFrameCount();
    }

    public static long getCompletedCount() {
        return INSTANCE.getSnapshot().getCompletedCount();
    }

    public static long getConnectionCount() {
        return INSTANCE.getSnapshot().getConnectionCount();
    }

    public static long getCacheMisses() {
        return INSTANCE.getSnapshot().getCacheMisses();
    }

    public static long getFailedCount() {
        return INSTANCE.getSnapshot().getFailedCount();
    }

    public static long getRenderCount() {
        return INSTANCE.getSnapshot().getRenderCount();
    }

    public static long getLatencyMs() {
        return INSTANCE.getSnapshot().getLatencyMs();
    }

    public static long getErrorCount() {
        return INSTANCE.getSnapshot().getErrorCount();
    }

    public static long getChunkCount() {
        return INSTANCE.getSnapshot().getChunkCount();
    }

    public static long getPeriodCount() {
        return INSTANCE.getSnapshot().getPeriodCount();
    }

    public static long getDecodeCount() {
        return INSTANCE.getSnapshot().getDecodeCount();
    }

    public static long getDroppedCount() {
        return INSTANCE.getSnapshot().getDroppedCount();
    }

    public static long getQueuedCount() {
        return INSTANCE.getSnapshot().getQueuedCount();
    }

    public static long getSessionCount() {
        return INSTANCE.getSnapshot().getSessionCount();
    }

    @Override
    public final StatsSnapshotData getSnapshot() {
        return (StatsSnapshotData) this.snapshotSupplier.getSnapshot();
    }

    /**
     * The three label getters return Strings from the same snapshot, following the pattern of the
     * long getters.
     */
    public static String getTagLabel() {
        return INSTANCE.getSnapshot().getTagLabel();
    }

    public static String getVersionLabel() {
        return INSTANCE.getSnapshot().getVersionLabel();
    }

    public static String getBuildLabel() {
        return INSTANCE.getSnapshot().getBuildLabel();
    }
}
