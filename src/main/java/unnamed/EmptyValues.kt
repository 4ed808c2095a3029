/*
 * Supplies empty(), which always returns null typed as a Source.
 */
package unnamed

object EmptyValues {

    @JvmStatic
    inline fun empty(): Source<*>? {
        return null
    }
}
