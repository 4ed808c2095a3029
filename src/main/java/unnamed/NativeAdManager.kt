/*
 * Loads one native ad as soon as it is constructed, choosing an ad unit key by connection state,
 * then hands the ad to an attached AdsNativeCallback once both the ad and an active callback
 * exist. The loader reports back in two ways: onNativeAdLoaded stores the ad and its load time,
 * while the callback object logs each lifecycle step, uploads it through sendEvent and clears the
 * stored ad on show, click, close, load and failure. Paid events reach handleAdValue, which
 * uploads revenue details only when connected and logs a purchase whenever an activity is set. A
 * stored ad counts as fresh for 50 minutes.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.os.CountDownTimer
import android.text.TextUtils
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale
import okhttp3.MediaType
import okhttp3.RequestBody

class NativeAdManager(
    activity: Activity,
    private val connected: Boolean,
    private var adSlot: Int
) : NativeAd.OnNativeAdLoadedListener {
    /**
     * Held as nullable and replaced by attach; read later by the delayed connection request and by
     * purchase logging, so those use whichever activity is current at that moment.
     */
    private var activity: Activity? = activity
    private var adLoader: AdLoader? = null
    private var loadedAd: NativeAd? = null
    /**
     * Milliseconds timestamp set when the ad arrives; the freshness checks compare it against
     * 3000000 ms, which is 50 minutes.
     */
    private var loadTime = 0L
    /**
     * Starts true and is cleared only by onSuccess or onFailed; when selectAdId finds no key, no
     * request is sent and it stays true.
     */
    private var loading = true
    private var adsNativeMethod: AdsNativeCallback? = null

    /**
     * Calls tryShowAd here as well as from attach, so the ad is handed over whichever of loading
     * and attaching finishes last.
     */
    override fun onNativeAdLoaded(ad: NativeAd) {
        loadedAd = ad
        loadTime = System.currentTimeMillis()
        tryShowAd()
    }

    val callback = object : AdStateListener() {
        override fun onShow() {
            loadedAd = null
            AdLogger.log(if (connected) "展示连接原生广告" else "展示未连接原生广告")
            sendEvent("ad_show", "", false)
            AdsManager.recordEvent(false, this@NativeAdManager.adSlot)
            // When AppProcess reports an ad showing, clears that flag and waits 5 seconds,
            // ignoring ticks, before requesting a connection; otherwise the request is made at
            // once.
            if (AppProcess.isAdShowing()) {
                AppProcess.setAdShowing(false)
                object : CountDownTimer(5000L, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        this@NativeAdManager.activity?.let {
                            AdConnectionManager.requestConnection(it, this@NativeAdManager.adSlot)
                        }
                    }
                }.start()
            } else {
                this@NativeAdManager.activity?.let {
                    AdConnectionManager.requestConnection(it, this@NativeAdManager.adSlot)
                }
            }
        }

        override fun onClose() {
            loadedAd = null
            AdLogger.log(if (connected) "关闭连接原生广告" else "关闭未连接原生广告")
        }

        override fun onLoad() {
            loadedAd = null
            AdLogger.log(if (connected) "加载连接原生广告" else "加载未连接原生广告")
        }

        override fun onClick() {
            loadedAd = null
            AdLogger.log(if (connected) "点击连接原生广告" else "点击未连接原生广告")
            sendEvent("save_ads_click", "", true)
            // Records the click with AdsManager only while AdConnectionManager reports ads as not
            // enabled.
            if (!AdConnectionManager.isAdsEnabled()) {
                AdsManager.recordEvent(true, this@NativeAdManager.adSlot)
            }
            adsNativeMethod?.onAdClicked()
            DeviceIdProvider.setSkipHotAd(true)
        }

        @SuppressLint("CheckResult")
        override fun onSuccess() {
            loading = false
            AdLogger.log(if (connected) "成功连接原生广告" else "成功未连接原生广告")
            sendEvent("ad_load_success", "", false)
            // Only an ad already stored by onNativeAdLoaded gets the paid-event listener; if loadedAd is
            // null here, none is attached.
            loadedAd?.setOnPaidEventListener { handleAdValue(it) }
        }

        override fun onFailed(error: AdLoadError) {
            loadedAd = null
            loading = false
            val msg = error.message
            AdLogger.log((if (connected) "错误连接原生广告" else "错误未连接原生广告") + msg)
            sendEvent("ad_load_failed", msg, false)
            adsNativeMethod?.onFailed()
        }
    }

    @SuppressLint("CheckResult")
    private fun handleAdValue(adValue: AdRevenue) {
        if (connected) {
            val currencyCode = adValue.currencyCode
            val precisionType = adValue.precisionType
            val valueMicros = adValue.valueMicros
            val adsData = AdsManager.findAdsByLocation(adSlot)
            AdLogger.log(adsData.toString())
            // Takes the text after "remote " in the client config, up to the next space or the end;
            // a config without "remote " gives no host and no upload
            val clientBase = AppProcess.getInformation()?.clientBase
            val indexOf = clientBase?.indexOf("remote ")
            // Example: for "a remote h 1", indexOf gives 2, the substring starts at 9 and yields
            // "h 1", and substringBefore(" ") leaves "h".
            val clientHost = clientBase?.takeIf { indexOf != -1 }?.substring(
                indexOf?.let { it + 7 } ?: 7
            )
            val clientPort = clientHost?.substringBefore(" ")

            // Skips the upload when the extracted value is null or empty, or when no ad record
            // exists for the current slot.
            if (!TextUtils.isEmpty(clientPort) && adsData != null) {
                val param = hashMapOf<String, Any?>(
                    "numer" to (clientPort ?: ""),
                    "advertisingId" to (adsData.advertiseKey),
                    "adsPattern" to (adsData.adsMold),
                    "cash" to (currencyCode),
                    "exactitudeClass" to (precisionType),
                    "tinyValue" to (valueMicros),
                    "commonwealth" to (AppProcess.getIntelList()?.get(AppProcess.getCurrentIndex())?.simplicityDesignation
                        ?: Locale.getDefault().country),
                    "macId" to (DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()),
                    "appsId" to ("YOUR_APP_ID"),
                    "handleType" to ("hyjyursd")
                )
                val observeOn = ApiServiceProvider.getApiService().uploadAdRevenue(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                // The upload result is ignored; only errors are printed.
                observeOn.subscribe({ }, {
                    it.printStackTrace()
                })
            }
        }
        // Reports 70% of the ad value, converted from micros
        activity?.let {
            // Example: 2,000,000 micros divides to 2.0 and is reported as 1.4 in the ad's
            // currency.
            PurchaseLogger.newLogger(it).logPurchase(
                BigDecimal(adValue.valueMicros).divide(BigDecimal("1000000.0"))
                    .multiply(BigDecimal("0.7")),
                Currency.getInstance(adValue.currencyCode)
            )
        }
    }

    /**
     * Runs after the property initializers above, so callback already exists when it is passed to
     * withAdListener; with an empty key no loader is built and no request is made.
     */
    init {
        val adUnitId = selectAdId(adSlot)
        AdLogger.log((if (connected) "加载连接原生广告" else "加载未连接原生广告") + adUnitId)
        sendEvent("ad_load", "", false)
        if (adUnitId.isNotEmpty()) {
            adLoader = AdLoader.Builder(activity, adUnitId)
                .forNativeAd(this)
                .withAdListener(callback)
                .build()
            adLoader?.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * True while a load is pending, or while a stored ad is no older than 50 minutes; for example,
     * an ad loaded 3,000,001 ms ago no longer counts.
     */
    fun isLoadingOrValid(): Boolean =
        loading || (loadedAd != null && System.currentTimeMillis() - loadTime <= 3000000L)

    /**
     * Stricter than isLoadingOrValid: the load must have finished and a stored ad must still be
     * within the 50-minute window.
     */
    fun isReadyToShow(): Boolean {
        return !loading && loadedAd != null && System.currentTimeMillis() - loadTime <= 3000000L
    }

    /**
     * Rebinds the activity, slot and callback, so later events and revenue uploads use the new
     * slot, then offers any stored ad at once.
     */
    fun attach(activity: Activity, adSlot: Int, adsNativeMethod: AdsNativeCallback) {
        this.activity = activity
        this.adSlot = adSlot
        this.adsNativeMethod = adsNativeMethod
        tryShowAd()
    }

    fun tryShowAd() {
        // The isActive check only passes for a non-null callback, and the ad is passed without
        // clearing it; clearing happens in the listener on show, click, close, load or failure.
        if (loadedAd != null && adsNativeMethod != null && adsNativeMethod?.isActive() == true) {
            adsNativeMethod?.onAdLoaded(loadedAd)
        }
    }


    /**
     * All seven keys are fetched, but only some are used: when connected, the order is report,
     * map, wangsu, sudu, then browser; otherwise home, then fail. The first non-empty key wins,
     * else an empty string.
     */
    private fun selectAdId(slot: Int): String {
        val sharedRepository = AdsManager
        val reportKey = sharedRepository.getAdvertiseKey(AdPlacement.REPORT_BANNER_NATIVE.getAdId())
        val homeKey = sharedRepository.getAdvertiseKey(AdPlacement.HOME_BANNER_NATIVE.getAdId())
        val mapKey = sharedRepository.getAdvertiseKey(AdPlacement.MAP_BANNER_NATIVE.getAdId())
        val failKey = sharedRepository.getAdvertiseKey(AdPlacement.FAIL_BANNER_NATIVE.getAdId())
        val wangsuKey = sharedRepository.getAdvertiseKey(AdPlacement.WANGSU_BANNER_NATIVE.getAdId())
        val suduKey = sharedRepository.getAdvertiseKey(AdPlacement.SUDU_BANNER_NATIVE.getAdId())
        val browserKey = sharedRepository.getAdvertiseKey(AdPlacement.BROWSER_BANNER_NATIVE.getAdId())
        return if (connected) {
            when {
                !reportKey.isNullOrEmpty() -> reportKey
                !mapKey.isNullOrEmpty() -> mapKey
                !wangsuKey.isNullOrEmpty() -> wangsuKey
                !suduKey.isNullOrEmpty() -> suduKey
                !browserKey.isNullOrEmpty() -> browserKey
                else -> ""
            }
        } else {
            when {
                !homeKey.isNullOrEmpty() -> homeKey
                !failKey.isNullOrEmpty() -> failKey
                else -> ""
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun sendEvent(scene: String, loseReason: String, withDetails: Boolean) {
        // Each ad field is looked up again by the current slot, falling back to "0" for the
        // platform and to empty strings for the rest when no record exists.
        val param = hashMapOf<String, Any?>(
            "applianceId" to ("YOUR_APP_ID"),
            "machineId" to (DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()),
            "loseReason" to loseReason,
            "verName" to "1.0.3",
            "scene" to scene,
            "iphoneUu" to "",
            "andPhoneId" to DeviceIdProvider.getAndroidId(),
            "locality" to Locale.getDefault().country,
            "adsPlatform" to (AdsManager.findAdsByLocation(adSlot)?.platformType ?: "0"),
            "adsTag" to (AdsManager.findAdsByLocation(adSlot)?.adsCall ?: ""),
            "posterKey" to (AdsManager.findAdsByLocation(adSlot)?.advertiseKey ?: ""),
            "adsPlace" to (AdsManager.findAdsByLocation(adSlot)?.location ?: ""),
            "moduleNum" to "hgfhd",
            "renewalType" to "hsasdre",
        )
        // Only clicks pass true, adding the current intel entry's evidenceId and the machine id,
        // each defaulting to an empty string.
        if (withDetails) {
            param["panelPointNum"] = AppProcess.getIntelList()
                ?.get(AppProcess.getCurrentIndex())?.evidenceId ?: ""
            param["machineNum"] = AppProcess.getInformation()?.machineId ?: ""
        }
        // The map is serialized with Gson and sent as a JSON request body.
        val jsonObject = Gson().toJson(param)
        val createFormData = RequestBody.create(MediaType.parse("application/json"), jsonObject)
        val observeOn =
            ApiServiceProvider.getApiService().uploadAdEvent(createFormData).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // The success handler reads ment from the response and discards it; errors are only
        // printed.
        observeOn.subscribe({ it.ment }, { it.printStackTrace() })
    }

}
