/*
 * The callback contract between InsertAd and the screens that ask it for an interstitial. Every
 * member has a default, so a caller overrides only what it needs. A caller that keeps the default
 * isCancelled is told onFinish(false) at once when no ad is loaded yet.
 */
package unnamed

/**
 * What a screen hears back from an interstitial request. isCancelled true means the caller will
 * wait for an ad that is still loading (it is then told onWait); onFinish reports whether an ad is
 * about to be shown.
 */
interface AdInsetCallback {
    val isCancelled: Boolean
        get() = false

    fun cancel() {}

    fun onFinish(result: Boolean) {}

    fun onWait() {}
}
