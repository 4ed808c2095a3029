/*
 * Makes the status bar white and switches its icons between dark and light by toggling the
 * light-status-bar flag on the decor view.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View

object WindowStyleHelper {
    fun init(activity: Activity) {
        activity.window.statusBarColor = Color.WHITE
    }

    /** Dark status bar icons (for a light screen) when lightBar is true. */
    fun setStyle(activity: Activity, lightBar: Boolean) {
        val decor = activity.window.decorView
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Only that one bit changes, and every other system UI flag keeps its value.
        decor.systemUiVisibility = if (lightBar) decor.systemUiVisibility or flag else decor.systemUiVisibility and flag.inv()
    }
}
