/*
 * Loads a stored user id from default shared preferences once and serves it across threads.
 * initStore reads it under the write lock and then sets the volatile initialized flag;
 * initStoreAsync runs the same load on a pool executor. getUserID loads synchronously first if
 * nothing has loaded yet, logging a warning, then returns the value under the read lock. A missing
 * preference leaves the id null.
 */
package unnamed

import android.preference.PreferenceManager
import android.util.Log

import java.util.concurrent.locks.ReentrantReadWriteLock

internal object UserIdStore {
    private val TAG: String = UserIdStore::class.java.simpleName
    private val lock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    private var userId: String? = null

    @Volatile
    private var initialized: Boolean = false

    @JvmStatic
    fun initStoreAsync() {
        // The volatile read lets callers skip locking once a load has finished.
        if (initialized) return
        ThreadPools.instance.executor().execute { initStoreNow() }
    }

    fun initStore() {
        if (initialized) return
        lock.writeLock().lock()

        try {
            // Checked again under the write lock in case another thread loaded it first
            if (!initialized) {
                userId = PreferenceManager.getDefaultSharedPreferences(
                    AppContextProvider.getApplicationContext()
                )
                    .getString("com.facebook.appevents.AnalyticsUserIDStore.userID", null)
                initialized = true
            }
        } finally {
            lock.writeLock().unlock()
        }
    }

    @JvmStatic
    fun initStoreNow() {
        initStore()
    }

    @JvmStatic
    fun getUserID(): String? {
        if (!initialized) {
            Log.w(TAG, "initStore should have been called before calling setUserID")
            initStore()
        }
        lock.readLock().lock()

        try {
            return userId
        } finally {
            lock.readLock().unlock()
        }
    }
}
