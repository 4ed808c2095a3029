/*
 * Startup hook that currently only initializes SecureStorage with the given context.
 */
package unnamed

import android.content.Context

object AppInitializer {
    fun init(context: Context) {
        SecureStorage.init(context)
    }
}
