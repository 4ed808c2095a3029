/*
 * Wraps one interstitial from load to dismissal. The constructor picks an ad unit from
 * AdsManager's keys and starts loading at once. bindAndShow later attaches the activity, placement
 * and AdInsetCallback of the screen that wants the ad. showAd runs from both the load callbacks
 * and bindAndShow, so whichever comes second shows the ad if one is waiting. It also answers the
 * caller exactly once. The ad reference is dropped on impression, dismissal or a failed show, and
 * only the constructor loads, so an instance serves at most one ad. isAdReady and needsReload let
 * a manager decide whether to keep the instance or build a new one. Load, show and click events
 * and paid revenue are reported through ApiService.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import com.google.android.gms.ads.AdRequest
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import com.brivovel.ambitious.GApplication
import com.brivovel.ambitious.ui.httpretrofit.data.Information
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

/**
 * 插页广告管理器
 */
class InsertAd {

    /**
     * Null until a load succeeds, and null again after impression, dismissal or a failed show.
     */
    private var ad: LoadedInterstitialAd? = null

    /**
     * Fixed at construction. It picks the unit list in resolveAdUnitId and the log texts, and
     * decides whether reportAdRevenue uploads to the server.
     */
    private var connected = false
    /**
     * The caller waiting for an answer. It is cleared after every onFinish, so a caller is told at
     * most once.
     */
    private var insetCallback: AdInsetCallback? = null
    /**
     * Replaced by bindAndShow. It is used to show the ad, to notify InsertAdManager on show, and
     * to create the purchase logger.
     */
    private var activity: Activity? = null
    /**
     * When the last successful load finished, in ms. isAdReady and needsReload measure the 3000 s
     * lifetime from here.
     */
    private var loadTime: Long = 0
    private var adLoaded = false
    /** 当前插页广告的广告类型 */
    private var pendingAdsType: Int = -1

    /** 初始化时传入广告类型，并立即开始加载插页广告 */
    constructor(activity: Activity, connected: Boolean, adsType: Int) {
        this.activity = activity
        this.connected = connected
        // This overwrites the -1 default, so the load event sent next already carries this
        // placement's config fields.
        this.pendingAdsType = adsType
        this.adLoaded = false
        // 事件：开启加载
        trackAdEvent("ad_load", "", false)

        // 根据连接状态选择广告单元
        val unitId = resolveAdUnitId(pendingAdsType)
        AdLogger.log("${if (connected) "加载连接插页广告" else "加载未连接插页广告"}$unitId")
        // An empty unit id means no request is sent. ad stays null, so isAdReady stays false and a
        // waiting caller is never served by this instance.
        if (unitId.isNotEmpty()) {
            val defaultParams = AdRequest.Builder().build()
            // adListener and paidEventListener are declared below the constructor. As property
            // initializers, though, they run before this constructor body, so they already exist
            // when onAdLoaded attaches them.
            LoadedInterstitialAd.load(
                GApplication.instance, unitId, defaultParams, object : InterstitialLoadCallback {
                    override fun onAdFailedToLoad(error: AdLoadError) {
                        // adLoaded is set on failure too, so it means "load finished", not "load
                        // succeeded". isAdReady still fails because ad is null.
                        this@InsertAd.adLoaded = true
                        AdLogger.log("${if (connected) "加载连接插页广告失败" else "加载未连接插页广告失败"}${error.message}")
                        // 事件：加载失败
                        trackAdEvent("ad_load_failed", error.message, false)
                        // 失败即清空广告引用，防止后续展示
                        this@InsertAd.ad = null
                        // A caller waiting from bindAndShow is told onFinish(false) here, because
                        // ad is now null.
                        showAd()
                    }

                    override fun onAdLoaded(ad: LoadedInterstitialAd) {
                        this@InsertAd.adLoaded = true
                        // Starts the expiry clock. For example, an ad loaded 51 minutes ago fails
                        // isAdReady even if nobody has shown it.
                        this@InsertAd.loadTime = System.currentTimeMillis()
                        AdLogger.log(if (connected) "加载连接插页广告成功" else "加载未连接插页广告成功")
                        trackAdEvent("ad_load_success", "", false)
                        this@InsertAd.ad = ad
                        // The full-screen callback is attached only to a loaded ad, so show,
                        // dismiss and impression events exist only after a success.
                        this@InsertAd.ad?.setFullScreenCallback(adListener)
                        this@InsertAd.ad?.setOnPaidEventListener(paidEventListener)
                        // A caller waiting from bindAndShow gets the ad now. With no waiting
                        // caller, this call does nothing.
                        showAd()
                    }
                })
        } else {
            ad = null
        }
    }

    // 事件监听
    private val adListener = object : FullScreenCallback() {
        override fun onAdImpression() {
            AdLogger.log("${if (connected) "5555" else "6666"}")
            // Dropping the reference on impression makes isAdReady false, so the same ad is never
            // shown twice.
            this@InsertAd.ad = null
        }

        override fun onAdClicked() { //点击广告
            AdLogger.log("${if (connected) "点击连接插页广告" else "点击未连接插页广告"}")
            trackAdEvent("save_ads_click", "", true)
            DeviceIdProvider.setSkipHotAd(true)
            // The same AdsManager.recordEvent call is made with false from onAdShowed, so the
            // first argument separates clicks from shows for one placement.
            AdsManager.recordEvent(true, pendingAdsType)
            GApplication.instance.onAdClicked()
        }

        override fun onAdDismissed() { //关闭广告
            AdLogger.log("${if (connected) "1111" else "2222"}")
            // Only the start and hot placements record the closed flag.
            if (pendingAdsType == AdPlacement.START_INSERT.getAdId() ||
                pendingAdsType == AdPlacement.HOT_INSERT.getAdId()
            ) {
                DeviceIdProvider.setInsertAdClosed(true)
            }
            //关闭了广告，将该广告的引用释放
            this@InsertAd.ad = null
        }

        override fun onAdShowed() { //展示广告
            AdLogger.log("${if (connected) "展示连接插页广告" else "展示未连接插页广告"}")
            trackAdEvent("ad_show", "", false)
            // pendingAdsType here is the placement bound by the latest bindAndShow, not
            // necessarily the one this instance was built with.
            AdsManager.recordEvent(false, pendingAdsType)
            activity?.let {
                // Uses the activity bound most recently, and is skipped when none is set.
                InsertAdManager.onInsertShown(it, pendingAdsType)
            }
        }

        override fun onAdFailedToShow(error: AdShowError) { //展示广告失败
            AdLogger.log("${if (connected) "3333" else "4444"}")
            // 展示失败后释放该广告的引用，下次由调用方重新发起请求（isAdReady）
            this@InsertAd.ad = null
        }
    }

    /**
     * Every paid event from the loaded ad goes straight to reportAdRevenue.
     */
    private val paidEventListener = PaidEventListener {
        reportAdRevenue(it)
    }

    /** 上报广告埋点事件 */
    @SuppressLint("CheckResult")
    fun trackAdEvent(scene: String, loseReason: String, includeLoseReasonAsRb: Boolean) {
        // A new map is built for every event, so fields from an earlier event never carry over.
        val params: MutableMap<String, Any> = HashMap()
        params["applianceId"] = "APP_ID_PLACEHOLDER"
        params["machineId"] = DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()
        params["loseReason"] = loseReason
        params["verName"] = "1.0.3"
        params["scene"] = scene
        params["iphoneUu"] = ""
        // getAndroidId returns the Android ID whenever there is one, so this always has the same
        // value as machineId.
        params["andPhoneId"] = DeviceIdProvider.getAndroidId()
        params["locality"] = Locale.getDefault().country
        // Each field looks up the config again. A missing config falls back to "0" or an empty
        // string.
        params["adsPlatform"] = AdsManager.findAdsByLocation(pendingAdsType)?.platformType ?: "0"
        params["adsTag"] = AdsManager.findAdsByLocation(pendingAdsType)?.adsCall ?: ""
        params["posterKey"] = AdsManager.findAdsByLocation(pendingAdsType)?.advertiseKey ?: ""
        params["adsPlace"] = AdsManager.findAdsByLocation(pendingAdsType)?.location ?: ""
        params["moduleNum"] = "hgfhd"
        params["renewalType"] = "hsasdre"
        // Among the events sent from this class, only the click event passes true.
        if (includeLoseReasonAsRb) {
            val gider =
                AppProcess.getIntelList()?.get(
                    AppProcess.getCurrentIndex()
                )?.evidenceId ?: ""
            // The selected server's evidenceId, the same field HomeFragment sends as panelPointId
            // when it connects.
            params["panelPointNum"] = gider
            // Comes from the node config stored on a successful connect, and is empty before any
            // connect in this process.
            params["machineNum"] = AppProcess.getInformation()?.machineId ?: ""
        }

        val json = Gson().toJson(params)
        // The media type has no charset, and OkHttp encodes the string as UTF-8 in that case.
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val apiService: ApiService = ApiServiceProvider.getApiService()
        // The upload runs fire-and-forget. Failures are only printed and never retried.
        apiService.uploadAdEvent(body).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ resp ->
                resp.ment
            }, { th ->
                th.printStackTrace()
            })
    }

    /** 是否已加载并且在有效期内（3000秒）可展示 */
    fun isAdReady(): Boolean {
        // 最大的缓存时长为 3000s
        return adLoaded && ad != null && System.currentTimeMillis() - loadTime <= 1000L * 3000
    }

    /**
     * Without a callback, showAd neither shows the ad nor notifies anyone.
     */
    fun clearCallback() {
        insetCallback = null
    }

    /** 上报插页广告收益，并记录估算收益 */
    @SuppressLint("CheckResult")
    fun reportAdRevenue(value: AdRevenue) {
        // The server upload happens only when connected. The local purchase log below runs in both
        // cases.
        if (connected) {
            val map = HashMap<String, Any?>()

            val currencyCode = value.currencyCode
            var precisionNum: Int? = value.precisionType
            var lossPrice: Long? = value.valueMicros

            // May be null when no config exists for the placement. The upload below checks for
            // that.
            val ad = AdsManager.findAdsByLocation(pendingAdsType)
            AdLogger.log(ad.toString())
            val information: Information? = AppProcess.getInformation()
            // The VPN client config text stored by HomeFragment when the node config was fetched.
            var b = information?.clientBase
            // 取 "remote " 之后、下一个空格之前的部分
            val s = if (b != null && b.contains("remote ")) {
                val indexOf = b.indexOf("remote ")
                // The first occurrence of "remote " is used, and s keeps everything after it.
                b.substring(indexOf + "remote ".length)
            } else {
                null
            }
            val s1: Int? = if (s != null) {
                val indexOf = s.indexOf(" ")
                // A host that ends the text has no space after it.
                if (indexOf < 0) s.length else indexOf
            } else {
                null
            }
            // Example: with "remote vpn.example 443" in clientBase, s is "vpn.example 443", s1 is
            // 11 and num is "vpn.example".
            val num = s1?.let {
                val substring = s?.substring(0, it)
                substring
            }
            val result = num ?: ""
            // The upload is skipped when no token was parsed or no config exists for
            // pendingAdsType.
            if (!TextUtils.isEmpty(num) && ad != null) {
                map["numer"] = result
                map["advertisingId"] = ad.advertiseKey
                map["adsPattern"] = ad.adsMold
                map["cash"] = currencyCode
                // Precision type and micros are sent raw. Only the local purchase log below
                // converts the value.
                map["exactitudeClass"] = precisionNum
                map["tinyValue"] = lossPrice
                val gider =
                    AppProcess.getIntelList()?.get(
                        AppProcess.getCurrentIndex()
                    )
                // The selected server's country code, or the device locale's country when there is
                // no server list.
                val country = gider?.simplicityDesignation ?: Locale.getDefault().country
                map["commonwealth"] = country
                map["macId"] = DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()
                map["appsId"] = "APP_ID_PLACEHOLDER"
                map["handleType"] = "hyjyursd"

                // A debug dump of the map about to be uploaded.
                val v = map.toString()
                AdLogger.log(v)

                val apiService: ApiService = ApiServiceProvider.getApiService()
                // Fire-and-forget like trackAdEvent: the response is ignored and an error is only
                // printed.
                apiService.uploadAdRevenue(map).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({ resp ->
                    }, { th ->
                        th.printStackTrace()
                    })
            }
        }
        // 微单位换算为货币单位，按 70% 折算后记录收益
        val adjustPrice = BigDecimal(value.valueMicros).divide(BigDecimal("1000000.0"))
        // Dividing by a power of ten always terminates, so divide without a rounding mode cannot
        // throw here. For example, 1,500,000 micros gives 1.5, and 1.05 after the 0.7 factor.
        val updateRevenue = adjustPrice.multiply(BigDecimal("0.7"))
        // If activity is null, nothing is logged.
        activity?.let { PurchaseLogger.newLogger(it) }
            ?.logPurchase(updateRevenue, Currency.getInstance(value.currencyCode))
    }

    /** 有待展示请求且广告已加载时展示插页广告，否则通知调用方未展示 */
    fun showAd() {
        // The ad is only shown when a caller is waiting. The callback is cleared before show, so a
        // re-entrant showAd cannot notify it twice.
        if (ad != null) {
            insetCallback?.let {
                it.onFinish(true)
                insetCallback = null
                activity?.let { currentActivity ->
                    ad?.show(currentActivity)
                }
                return
            }
        }
        // With no ad or no callback, the caller is told false. This is a no-op if no callback is
        // set.
        insetCallback?.onFinish(false)
        // Also reached when the ad is null, for example after a failed load, so a waiting caller
        // is always answered.
        insetCallback = null
    }

    /** 尚未加载完成，或已加载的广告仍在有效期内 */
    fun needsReload(): Boolean {
        // 1000L * 3000 is 3,000,000 ms, or 50 minutes, matching isAdReady.
        return !adLoaded || (ad != null && System.currentTimeMillis() - loadTime <= 1000L * 3000)
    }

    /**
     * Replacing activity and pendingAdsType means later tracking and revenue are attributed to
     * this placement.
     */
    fun bindAndShow(activity: Activity, adsType: Int, adsInsetMethod: AdInsetCallback) {
        this.activity = activity
        this.pendingAdsType = adsType
        this.insetCallback = adsInsetMethod
        // An ad already loaded is shown at once through showAd, and the caller gets onFinish(true)
        // before it appears.
        if (ad != null) {
            showAd()
        } else if (adsInsetMethod.isCancelled) {
            insetCallback?.onWait()
        } else {
            // With no loaded ad and no wish to wait, the caller is told false and dropped at once.
            insetCallback?.onFinish(false)
            insetCallback = null
        }
    }

    /** 根据网络状态选择合适的插页广告单元 */
    fun resolveAdUnitId(adsType: Int): String {
        // Every candidate key is read up front. The two branches below choose among them by fixed
        // priority.
        val connectedInsert = AdsManager.getAdvertiseKey(AdPlacement.CONNECTED_INSERT.getAdId())
        val disconnectedInsert = AdsManager.getAdvertiseKey(AdPlacement.DISCONNECTED_INSERT.getAdId())
        val backReportInsert = AdsManager.getAdvertiseKey(AdPlacement.BACK_REPORT_INSERT.getAdId())
        val backHomeInsert = AdsManager.getAdvertiseKey(AdPlacement.BACK_HOME_INSERT.getAdId())
        val hotInsert = AdsManager.getAdvertiseKey(AdPlacement.HOT_INSERT.getAdId())
        val startInsert = AdsManager.getAdvertiseKey(AdPlacement.START_INSERT.getAdId())
        val speedupInsert = AdsManager.getAdvertiseKey(AdPlacement.SUDU_INSERT.getAdId())
        val mainCleanInsert = AdsManager.getAdvertiseKey(AdPlacement.WANGSU_INSERT.getAdId())

        // The back-home and hot placements are only tried when not connected. An empty result
        // means no unit is configured.
        if (connected) {
            // Connected order: CONNECTED, START, DISCONNECTED, BACK_REPORT, SUDU, then WANGSU. For
            // example, if only the START and HOT keys are set, START's key is used.
            if (!connectedInsert.isNullOrEmpty()) {
                return connectedInsert
            } else if (!startInsert.isNullOrEmpty()) {
                return startInsert
            } else if (!disconnectedInsert.isNullOrEmpty()) {
                return disconnectedInsert;
            } else if (!backReportInsert.isNullOrEmpty()) {
                return backReportInsert;
            } else if (!speedupInsert.isNullOrEmpty()) {
                return speedupInsert;
            } else if (!mainCleanInsert.isNullOrEmpty()) {
                return mainCleanInsert;
            }
        } else {
            // Disconnected order: START, BACK_HOME, then HOT. For example, if only
            // CONNECTED_INSERT's key is set, this branch falls through to the empty result.
            if (!startInsert.isNullOrEmpty()) {
                return startInsert;
            } else if (!backHomeInsert.isNullOrEmpty()) {
                return backHomeInsert;
            } else if (!hotInsert.isNullOrEmpty()) {
                return hotInsert;
            }
        }
        return ""
    }

}
