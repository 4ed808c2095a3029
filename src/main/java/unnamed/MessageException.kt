/*
 * Exception that passes an optional message on to BaseException.
 */
package unnamed

class MessageException(message: String?) : BaseException(message) {
    companion object {
        const val serialVersionUID = 1L
    }
}
