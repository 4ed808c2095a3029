/*
 * An open class with no members of its own, for use as a base type.
 */
package unnamed

open class EmptyMarker {
}
