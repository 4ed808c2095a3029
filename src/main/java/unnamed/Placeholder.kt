/*
 * Open class with no members, which subclasses can extend.
 */
package unnamed

open class Placeholder
