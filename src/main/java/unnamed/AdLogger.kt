/*
 * Writes ad debug messages to logcat at debug level under one fixed tag.
 */
package unnamed

import android.util.Log

object AdLogger {
    fun log(message: String) {
        Log.d("AdLogger", message)
    }
}
