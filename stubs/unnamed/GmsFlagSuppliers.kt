// Stand-in for GMS flag / Guava Suppliers types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package unnamed

interface Supplier {
    fun get(): Any? = null
    fun getSnapshot(): Any? = null
}

object Suppliers {
    @JvmStatic fun wrap(instance: Any?): Supplier = object : Supplier {
        override fun get(): Any? = instance
    }
    /**
     * Returns the supplier as is, so each get calls through, while Guava's memoize caches the
     * first result.
     */
    @JvmStatic fun memoize(supplier: Supplier): Supplier = supplier
}

object SuppliersImpl {
    @JvmStatic fun memoize(supplier: Supplier): Supplier = supplier
    /**
     * Adds no locking, unlike Guava's synchronizedSupplier.
     */
    @JvmStatic fun synchronizedSupplier(supplier: Supplier): Supplier = supplier
}

class StatsSnapshotFactory : Supplier

class FlagsImpl

class SettingsImpl

open class FlagValue {
    fun load() {}
    fun isEnabled(): Boolean = false
}

open class Value {
    fun get(): Long = 0L
}

interface StatsSnapshotData {
    fun getUptimeMs(): Long
    fun getPacketCount(): Long
    fun getRetryCount(): Long
    fun getFrameBytes(): Long
    fun getPendingCount(): Long
    fun getPeakBytes(): Long
    fun getStartCount(): Long
    fun getFooterCount(): Long
    fun getStallCount(): Long
    fun getEndCount(): Long
    fun getCacheHits(): Long
    fun getErrorBytes(): Long
    fun getWindowCount(): Long
    fun getTrackCount(): Long
    fun getRequestCount(): Long
    fun getPlaybackCount(): Long
    fun getBytesSent(): Long
    fun getSeekCount(): Long
    fun getHeaderCount(): Long
    fun getFrameCount(): Long
    fun getCompletedCount(): Long
    fun getConnectionCount(): Long
    fun getCacheMisses(): Long
    fun getFailedCount(): Long
    fun getRenderCount(): Long
    fun getLatencyMs(): Long
    fun getErrorCount(): Long
    fun getChunkCount(): Long
    fun getPeriodCount(): Long
    fun getDecodeCount(): Long
    fun getDroppedCount(): Long
    fun getQueuedCount(): Long
    fun getSessionCount(): Long
    fun getTagLabel(): String
    fun getVersionLabel(): String
    fun getBuildLabel(): String
}
