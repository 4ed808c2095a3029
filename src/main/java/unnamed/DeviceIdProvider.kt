/*
 * Groups three helpers around the app singleton: ids for request bodies, two in-memory flags that
 * ad code sets and screens read, and inflating a native ad into a container. Callers send
 * getDeviceId() ?: getAndroidId(). That gives the Android ID when there is one, and otherwise a
 * UUID stored in preferences, so the id stays the same across launches. Both flags are plain
 * fields and reset to false when the process restarts.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brivovel.ambitious.GApplication
import com.brivovel.ambitious.R
import java.util.UUID

/**
 * Device ids sent to the server, the one-shot flags of the app's screens, and the binding of a
 * native ad into a screen's container.
 */
object DeviceIdProvider {
    /**
     * Written by InsertAd when an interstitial is clicked.
     */
    private var skipHotAd = false
    /**
     * Written by InsertAd when a START_INSERT or HOT_INSERT ad is dismissed.
     */
    private var innerJump = false

    /** The Android ID, or null where the device gives none. */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String? =
        Settings.Secure.getString(GApplication.instance.contentResolver, Settings.Secure.ANDROID_ID)

    /** The Android ID, else an id made once and kept in the "guard" preferences. */
    fun getAndroidId(): String {
        // The Android ID wins whenever there is one, so the stored fallback is only created on
        // devices without it.
        getDeviceId()?.let { return it }
        val prefs = GApplication.instance.getSharedPreferences("guard", Context.MODE_PRIVATE)
        // On first use a random UUID is generated and stored with apply(), which writes
        // asynchronously. Later calls read the same value until the app's data is cleared.
        return prefs.getString("fallbackId", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("fallbackId", it).apply() }
    }

    fun isSkipHotAd(): Boolean = skipHotAd

    /** Set when an ad click takes the user out of the app, so the return shows no hot-start ad. */
    fun setSkipHotAd(skip: Boolean) {
        skipHotAd = skip
    }

    /** A start or hot-start interstitial that closes hands on to the next screen of the app. */
    fun setInsertAdClosed(closed: Boolean) {
        innerJump = closed
    }

    fun isInnerJump(): Boolean = innerJump

    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Non-null only means a default network exists, not that it can reach the internet.
        return manager.activeNetwork != null
    }

    /** Shows the ad in the container; withMedia also shows its media view. */
    fun showNativeAd(withMedia: Boolean, activity: Activity, container: FrameLayout?, ad: NativeAd?) {
        // With no container or no ad, the container keeps whatever it showed before.
        if (container == null || ad == null) return
        // Inflated with attachToRoot false, then added after removeAllViews, so the container only
        // ever holds the newest ad view.
        val view = LayoutInflater.from(activity).inflate(R.layout.native_item_layout, container, false)
        view.findViewById<TextView>(R.id.native_title).text = ad.headline
        view.findViewById<TextView>(R.id.native_body).text = ad.body
        view.findViewById<TextView>(R.id.native_click).text = ad.callToAction
        view.findViewById<ImageView>(R.id.native_media).visibility = if (withMedia) View.VISIBLE else View.GONE
        container.removeAllViews()
        container.addView(view)
        // Only the call-to-action text is passed to registerView; the title, body and media views
        // are not.
        ad.registerView(view.findViewById(R.id.native_click))
    }
}
