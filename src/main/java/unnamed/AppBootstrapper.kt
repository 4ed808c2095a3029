/*
 * Runs two self-rescheduling polling loops on the main looper. One stores the app config through
 * AppProcess.setAppConfig; the other stores the ads list through AppProcess.saveAdsList. A loop
 * starts when its schedule method is called, and then re-arms itself from its subscribe callbacks.
 * Each schedule call removes the previous pending runnable first, so at most one run per loop is
 * waiting at any time. Requests run on the io scheduler and their results are handled on the main
 * thread.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Refetches the ad config and the ads list after the delays the splash gives, and keeps doing so:
 * 30 minutes (ad config) or 60 minutes (ads list) after a success, 30 s after a failure.
 */
object AppBootstrapper {
    /**
     * Bound to the main looper, so fetches start and reschedule on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single fixed Runnable, so that removeCallbacks in scheduleConfigFetch can find the pending
     * run.
     */
    private val configFetch = Runnable { fetchConfig() }
    /**
     * Rebuilt on every schedule call because it captures referrerUrl. The old instance is kept
     * here only so it can be removed.
     */
    private var utilityFetch: Runnable? = null

    fun scheduleConfigFetch(delayMillis: Long) {
        // Removing first means repeated calls, for example 30 s after a failure, replace the
        // pending fetch instead of stacking a second one.
        handler.removeCallbacks(configFetch)
        handler.postDelayed(configFetch, delayMillis)
    }

    fun scheduleUtilityFetch(referrerUrl: String, delayMillis: Long) {
        utilityFetch?.let { handler.removeCallbacks(it) }
        utilityFetch = Runnable { fetchUtility(referrerUrl) }.also { handler.postDelayed(it, delayMillis) }
    }

    @SuppressLint("CheckResult")
    private fun fetchConfig() {
        val predicates = hashMapOf<String, Any>(
            "applicationKey" to "YOUR_APP_ID",
            "installationNum" to (DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()),
            "landscape" to "en",
            "knowType" to "hthyt"
        )
        ApiServiceProvider.getApiService().getAppConfigInfo(predicates)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.backState == 200) {
                    AppProcess.setAppConfig(response.record)
                    // 30 * 60 * 1000 = 1,800,000 ms until the next refresh.
                    scheduleConfigFetch(30 * 60 * 1000L)
                }
            }, { scheduleConfigFetch(30 * 1000L) })
    }

    @SuppressLint("CheckResult")
    private fun fetchUtility(referrerUrl: String) {
        val predicates = hashMapOf<String, Any>(
            "utilityNum" to "YOUR_APP_ID",
            "engineId" to (DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()),
            "plates" to "0",
            "unitForm" to "fafafwe"
        )
        ApiServiceProvider.getApiService().getAdsList("frdfe", predicates)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.backState == 200) {
                    AppProcess.saveAdsList(response.intel)
                    // 60 * 60 * 1000 = 3,600,000 ms until the next refresh.
                    scheduleUtilityFetch(referrerUrl, 60 * 60 * 1000L)
                }
            }, { scheduleUtilityFetch(referrerUrl, 30 * 1000L) })
    }
}
