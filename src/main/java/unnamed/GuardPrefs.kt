package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brivovel.ambitious.ui.httpretrofit.data.ConnectedData

/**
 * Every value lives in the private "guard" preferences file. Setters use apply, so reads in this
 * process see the change at once while the disk write happens later.
 */
object GuardPrefs {
    /**
     * Exposed to Java as a plain static field; stays null until getPreferences runs.
     */
    @JvmField
    var prefs: SharedPreferences? = null

    /**
     * Gets the "guard" preferences, caching them on first use.
     *
     * @param context The current context.
     *
     * @return The cached "guard" preferences.
     */
    @SuppressLint("CommitPrefEdits")
    fun getPreferences(context: Context): SharedPreferences? {
        // Only the first call's context is used; later calls return the cached instance.
        if (prefs == null) {
            prefs = context.getSharedPreferences("guard", Context.MODE_PRIVATE)
            prefs?.edit()
        }
        return prefs
    }

    /**
     * Sets the stored install string.
     *
     * @param installString The new install string.
     *
     * @param context The current context.
     */
    fun setInstallString(installString: String?, context: Context) {
        val editor = context.getSharedPreferences("guard", Context.MODE_PRIVATE).edit()
        editor.putString("installString", installString)
        editor.apply()
    }

    /**
     * Stores the connected data as JSON.
     *
     * @param data The new connected data.
     *
     * @param context The current context.
     */
    fun setConnectedData(data: List<ConnectedData?>?, context: Context) {
        val editor = context.getSharedPreferences("guard", Context.MODE_PRIVATE).edit()
        val gson = Gson()
        // A null list is stored as the JSON text "null".
        editor.putString("connectedData", gson.toJson(data))
        editor.apply()
    }

    /**
     * Returns the stored "upload" flag.
     *
     * @param context The current context.
     *
     * @return The "upload" flag, false if not set.
     */
    fun isUploaded(context: Context): Boolean {
        return context.getSharedPreferences(
            "guard",
            Context.MODE_PRIVATE
        ).getBoolean("upload", false)
    }

    /**
     * Returns the stored "first" flag.
     *
     * @param context The current context.
     *
     * @return The "first" flag, false if not set.
     */
    fun isFirst(context: Context): Boolean {
        return context.getSharedPreferences(
            "guard",
            Context.MODE_PRIVATE
        ).getBoolean("first", false)
    }

    /**
     * Returns the stored connected data.
     *
     * @param context The current context.
     *
     * @return The connected data, or an empty list if none is stored.
     */
    fun getConnectedData(context: Context): List<ConnectedData> {
        val prefs = context.getSharedPreferences("guard", Context.MODE_PRIVATE)
        val connectedData: List<ConnectedData> = ArrayList()

        // A missing key yields a new empty list rather than null.
        val json = prefs.getString("connectedData", null) ?: return connectedData

        val gson = Gson()
        // The TypeToken keeps the generic element type, so Gson builds ConnectedData items instead
        // of generic maps. A stored "null" also yields the empty list.
        return gson.fromJson<List<ConnectedData>?>(json, object : TypeToken<List<ConnectedData>>() {}.type) ?: connectedData
    }

    /**
     * Gets the stored install string.
     *
     * @param context The current context.
     *
     * @return The install string, empty if not set.
     */
    fun getInstallString(context: Context): String? {
        return context.getSharedPreferences(
            "guard",
            Context.MODE_PRIVATE
        ).getString("installString", "")
    }

    /**
     * Sets the stored "first" flag.
     *
     * @param first The new value of the flag.
     *
     * @param context The current context.
     */
    fun setFirst(first: Boolean, context: Context) {
        val editor = context.getSharedPreferences("guard", Context.MODE_PRIVATE).edit()
        editor.putBoolean("first", first)
        editor.apply()
    }

    /**
     * Gets the stored install time.
     *
     * @param context The current context.
     *
     * @return The install time, or the current time if not set.
     */
    fun getInstallTime(context: Context): Long {
        // The default is evaluated on each call, so an unset time reads as the current moment and
        // changes between calls.
        return context.getSharedPreferences("guard", Context.MODE_PRIVATE).getLong(
            "installTime",
            System.currentTimeMillis()
        )
    }

    /**
     * Sets the stored "upload" flag.
     *
     * @param upload The new value of the flag.
     *
     * @param context The current context.
     */
    fun setUploaded(upload: Boolean, context: Context) {
        val editor = context.getSharedPreferences("guard", Context.MODE_PRIVATE).edit()
        editor.putBoolean("upload", upload)
        editor.apply()
    }

    /**
     * Sets the stored install time.
     *
     * @param time The new install time.
     *
     * @param context The current context.
     */
    @SuppressLint("CommitPrefEdits")
    fun setInstallTime(time: Long, context: Context) {
        val editor = context.getSharedPreferences("guard", Context.MODE_PRIVATE).edit()
        editor.putLong("installTime", time)
        editor.apply()
    }

    /**
     * Stores the guard key in the cached preferences, if they were loaded.
     */
    @Suppress("SpellCheckingInspection")
    fun storeGuardKey(){
        val guardKey = "YOUR_GUARD_KEY"
        // Writes only when getPreferences has already cached prefs; otherwise nothing is stored.
        val editor = prefs?.edit()

        editor?.putString("guard_key", guardKey)

        editor?.apply()
    }
}
