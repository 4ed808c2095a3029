/*
 * Runtime exception with an optional message; the no-argument form leaves it null.
 */
package unnamed

public class ScopeException(message: String?) : RuntimeException(message) {
    constructor() : this(null)
}
