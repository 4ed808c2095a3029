// Stand-in for types of an unidentified library that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package unnamed

open class BaseException(message: String?) : Exception(message)

interface Policy

interface Verifier
