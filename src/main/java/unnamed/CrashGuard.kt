/*
 * Reports crashes once enableReporting has been called, logging through CrashLogger and CrashKit
 * and keeping each reported object in a weak set. A path that posts the report to the main thread
 * also exists, but it is gated by isMainThreadReportable.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.WeakHashMap

/**
 * 崩溃捕获工具类
 */
object CrashGuard {

    /**
     * The set is backed by a WeakHashMap, so tracked objects can still be garbage collected.
     */
    private val weakObjects: MutableSet<Any> = java.util.Collections.newSetFromMap(WeakHashMap())

    private var reportEnabled = false

    fun isMainThreadReportable(): Boolean {
        // This returns false, so reportOnMainThread posts nothing.
        return false
    }

    fun isTracked(instance: Any): Boolean {
        return weakObjects.contains(instance)
    }

    fun reportOnMainThread(t: Throwable) {
        if (isMainThreadReportable()) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    if (isTracked(this)) {
                        return
                    }
                    try {
                        throw RuntimeException(t)
                    } catch (e: Throwable) {
                        reportCrash(e, this)
                    }
                }
            })
        }
    }

    /**
     * 启用上报后记录对象并上报崩溃
     */
    fun reportCrash(e: Throwable, obj: Any) {
        if (!reportEnabled) return
        weakObjects.add(obj)
        // The object is tracked even when no app context is available and nothing is logged.
        if (AppContextProvider.isAvailable()) {
            CrashLogger.log(e)
            CrashKit.instance.report(e, CrashKit.Source.CrashShield).logStatistics()
        }
        reportOnMainThread(e)
    }

    /**
     * 启用上报
     */
    fun enableReporting() {
        reportEnabled = true
    }
}
