/*
 * Only onAdLoaded and isActive must be implemented. HomeFragment's banner answers isActive by
 * whether its view still exists.
 */
package unnamed

/**
 * What a screen hears back from a native ad request: the ad (or null when none may be shown), a
 * click, and a failed load. isActive tells whether the screen can take an ad now.
 */
interface AdsNativeCallback {
    fun onAdLoaded(ad: NativeAd?)

    fun onAdClicked() {}

    fun onFailed() {}

    fun isActive(): Boolean
}
