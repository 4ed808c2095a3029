/*
 * Declares an open subclass of AdLoaderSuper that adds no members.
 */
package unnamed

open class AdLoader : AdLoaderSuper()
