/*
 * An AdState with no placeholder, whose toString shows Active or New based on the constructor
 * flag.
 */
package unnamed

class EmptyState(val active: Boolean) : AdState {
    override fun getPlaceholder(): AdResult? = null

    override fun isActive(): Boolean = active

    override fun toString(): String = "Empty{${if (isActive()) "Active" else "New"}}"
}
