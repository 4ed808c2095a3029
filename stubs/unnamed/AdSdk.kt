// Stand-in for the ad SDK (interstitial and native ads), which is not rebuilt here: it loads
// without a network, shows nothing real and calls each callback in the order the SDK would, with
// one paid event per impression. Names are the ones the app calls.
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.ads.AdRequest

internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** The paid value of one impression: a fixed small value in micros. */
private fun impressionValue() = AdRevenue("USD", 1, 2500L)

class AdRevenue(val currencyCode: String, val precisionType: Int, val valueMicros: Long)

fun interface PaidEventListener {
    fun onPaidEvent(value: AdRevenue)
}

class AdLoadError(val message: String)

class AdShowError(val message: String)

interface InterstitialLoadCallback {
    fun onAdLoaded(ad: LoadedInterstitialAd)

    fun onAdFailedToLoad(error: AdLoadError)
}

abstract class FullScreenCallback {
    open fun onAdShowed() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdDismissed() {}
    open fun onAdFailedToShow(error: AdShowError) {}
}

class LoadedInterstitialAd private constructor(val adUnitId: String) {
    private var callback: FullScreenCallback? = null
    private var paidEventListener: PaidEventListener? = null

    fun setFullScreenCallback(callback: FullScreenCallback?) {
        this.callback = callback
    }

    fun setOnPaidEventListener(listener: PaidEventListener?) {
        paidEventListener = listener
    }

    /** Shows the ad: showed, impression (with its paid event), then dismissed. */
    fun show(activity: Activity) {
        mainHandler.post {
            callback?.onAdShowed()
            callback?.onAdImpression()
            paidEventListener?.onPaidEvent(impressionValue())
            // Dismissed fires in the same posted task with nothing drawn on the activity, while
            // the ad SDK dismisses only when the user closes the ad.
            callback?.onAdDismissed()
        }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialLoadCallback) {
            // Always succeeds on the next main-loop turn and ignores the context and request,
            // while the ad SDK fetches over the network and can report onAdFailedToLoad.
            mainHandler.post { callback.onAdLoaded(LoadedInterstitialAd(adUnitId)) }
        }
    }
}

abstract class AdStateListener {
    open fun onLoad() {}
    open fun onSuccess() {}
    open fun onFailed(error: AdLoadError) {}
    open fun onShow() {}
    open fun onClick() {}
    open fun onClose() {}
}

/** A loaded native ad; registerView records its impression and routes the view's clicks. */
class NativeAd internal constructor(private var listener: AdStateListener?) {
    val headline = "Sponsored"
    val body = "An ad shown by the ad SDK stand-in."
    val callToAction = "Open"
    private var paidEventListener: PaidEventListener? = null

    /** Told when the loader delivers a native ad. */
    interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }

    fun setOnPaidEventListener(listener: PaidEventListener?) {
        paidEventListener = listener
    }

    /** Routes the view's clicks; the impression follows once the view is on screen. */
    fun registerView(clickView: View) {
        clickView.setOnClickListener { listener?.onClick() }
        // Posts the impression at once, whether or not the view is visible.
        mainHandler.post {
            listener?.onShow()
            paidEventListener?.onPaidEvent(impressionValue())
        }
    }

    fun destroy() {
        listener = null
        paidEventListener = null
    }
}
