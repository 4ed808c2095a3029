// Stand-in for the ad SDK's request and native ad loader (part of the stand-in in
// stubs/unnamed/AdSdk.kt): a request carries nothing, and the loader delivers one native ad.
package com.google.android.gms.ads

import android.content.Context
import unnamed.AdStateListener
import unnamed.NativeAd
import unnamed.mainHandler

/** An ad request, made by its Builder. */
class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

/** The native ad loader, made by its Builder; loadAd delivers one ad, then reports success. */
class AdLoader private constructor(
    private val onLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val listener: AdStateListener?
) {
    class Builder(context: Context, adUnitId: String) {
        private var onLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var listener: AdStateListener? = null

        fun forNativeAd(onLoaded: NativeAd.OnNativeAdLoadedListener) = apply { this.onLoaded = onLoaded }

        fun withAdListener(listener: AdStateListener) = apply { this.listener = listener }

        fun build(): AdLoader = AdLoader(onLoaded, listener)
    }

    /**
     * The request and ad unit id are ignored and nothing is fetched, where the SDK's loadAd
     * requests an ad over the network.
     */
    fun loadAd(request: AdRequest) {
        mainHandler.post {
            onLoaded?.onNativeAdLoaded(NativeAd(listener))
            listener?.onSuccess()
        }
    }
}
