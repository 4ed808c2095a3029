/*
 * Builds short text labels for objects from their class names and identity hash codes.
 */
package unnamed

internal object ObjectDescriber {
    fun identityHashHex(o: Any): String {
        return Integer.toHexString((System.identityHashCode(o)))
    }

    fun simpleClassName(o: Any): String {
        return o::class.java.simpleName
    }

    fun describe(l: ContextCallback<*>): String {
        if (l is SelfDescribingCallback) {
            return l.toString()
        }

        // A toString call may throw, so on failure the class name stands in for it.
        return runCatching {
            l.toString() + "@" + identityHashHex(l)
        }.getOrElse {
            l::class.java.getName() + "@" + identityHashHex(l)
        }
    }
}
