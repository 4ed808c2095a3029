/*
 * A single-method functional interface, so a lambda can supply a nullable ActivityContext.
 */
package unnamed

fun interface ValueProvider {
    fun provide(): ActivityContext?
}
