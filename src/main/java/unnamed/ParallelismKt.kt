/*
 * Rejects a parallelism below one with an IllegalArgumentException that names the value.
 */
package unnamed

internal fun checkParallelism(parallelism: Int) {
    require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
}
