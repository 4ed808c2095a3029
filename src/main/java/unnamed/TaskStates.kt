/*
 * Exposes two private sentinel tokens via getters and converts milliseconds to nanoseconds.
 */
package unnamed

private val REMOVED_TASK = SentinelToken("REMOVED_TASK")
private val CLOSED_EMPTY = SentinelToken("CLOSED_EMPTY")

val getRemovedTask: SentinelToken
    get() = REMOVED_TASK

val getClosedEmptyValue: SentinelToken
    get() = CLOSED_EMPTY

// Saturates at Long.MAX_VALUE where the multiplication would overflow
fun Long.millisToNanos(): Long {
    // The threshold is Long.MAX_VALUE / 1,000,000 rounded down; non-positive input returns 0.
    return if (this > 0L) {
        if (this >= 9223372036854L)
            Long.MAX_VALUE
        else
            this * 1_000_000L
    } else 0L
}
