/*
 * Looks up IP information through the API service, fills the address views from the reply and
 * points a JavaScript-enabled WebView at a map for it. onCreate sets up the views, loads the
 * banner only in VPN state 2 and starts the lookup, and the refresh button repeats the lookup.
 * Every WebView load event posts hideMapChrome, which injects scripts that strip page elements.
 * onResume and onPause drive the shimmer placeholder, and onAdLoaded replaces it with the banner.
 * Back, by button or key, shows an interstitial and calls finishActivity only in its onFinish
 * callback, while onDestroy disposes the lookup, turns ads off and releases the banner.
 */
package com.brivovel.ambitious.ui.a.f.home.a

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.shimmer.ShimmerFrameLayout
import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.GuardActivity
import com.brivovel.ambitious.ui.httpretrofit.data.IpConfigData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import unnamed.AdConnectionManager
import unnamed.AdPlacement
import unnamed.AdsManager
import unnamed.AdsNativeCallback
import unnamed.ApiServiceProvider
import unnamed.AppProcess
import unnamed.DeviceIdProvider
import unnamed.InsertAdManager
import unnamed.NativeAd
import unnamed.NoOpHandler

/**
 * Shows the IP lookup result and a map centred on it. In VPN state 2 it also shows a native
 * banner with a shimmer placeholder.
 */
class MapActivity : GuardActivity(){
    private var backButton: ImageView? = null
    private var refreshButton: ImageView? = null
    private var addressView: TextView? = null
    private var levelView: TextView? = null
    private var stateView: TextView? = null
    private var ipView: TextView? = null
    private var adContainer: FrameLayout? = null
    /**
     * Current banner; onResume starts the shimmer only while this is null, and onDestroy releases
     * it.
     */
    private var nativeAd: NativeAd? = null
    private var mapWebView: WebView? = null
    private var shimmerLayout: ShimmerFrameLayout? = null
    /**
     * Subscription of the latest IP lookup, kept so onDestroy can dispose it.
     */
    private var ipRequest: Disposable? = null

    private fun showExitAd() {
        InsertAdManager.showInsert(
            false,
            this, AdPlacement.BACK_HOME_INSERT.getAdId(),
            object : NoOpHandler() {
                // The screen closes here, once the interstitial reports that it is done, rather
                // than at the moment back is pressed.
                override fun onFinish(shown: Boolean) {
                    finishActivity()
                }
            })
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initViews() {
        backButton = findViewById(R.id.map_back)
        adContainer = findViewById(R.id.map_ad_container)
        ipView = findViewById(R.id.click_ip)
        refreshButton = findViewById(R.id.refresh)
        mapWebView = findViewById(R.id.map)
        stateView = findViewById(R.id.state)
        levelView = findViewById(R.id.level)
        addressView = findViewById(R.id.address)
        shimmerLayout = findViewById(R.id.shimmer_container)

        // MAP 网页记载
        //启用javascript
        mapWebView?.settings?.javaScriptEnabled = true
        //WebView加载的所有url都会在当前WebView中显示
        mapWebView?.webViewClient = object : WebViewClient() {
            // Each resource load, each intercepted request and each progress step schedules the
            // clean-up, so elements that appear late in the page load are removed as well.
            override fun onLoadResource(view: WebView, url: String) { // 在任意资源加载时回调，频率极高
                scheduleHideMapChrome()
            }

            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                // This hook runs off the UI thread, so the clean-up is posted to the view instead
                // of calling loadUrl here; returning the super result lets every request load
                // normally.
                scheduleHideMapChrome()// 拦截请求时注入
                return super.shouldInterceptRequest(view, request)
            }
        }
        //设置WebChromeClient类
        mapWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                scheduleHideMapChrome()
                super.onProgressChanged(view, newProgress)
            }
        }
        backButton?.setOnClickListener(this)
        refreshButton?.setOnClickListener(this)

    }

    @SuppressLint("CheckResult", "SetTextI18n")
    fun loadIpInfo() {
        val params = HashMap<String, Any> ()
        // In VPN state 2, ipAddress is sent only when localAgent is 0, and otherwise the key is absent.
        // Every other state sends an empty ipAddress.
        if (AppProcess.getVpnState() == 2) {
            // 仅本地代理时才带上当前节点 IP
            if (AppProcess.currentRecord()?.localAgent == 0) {
                val currentNode = AppProcess.getIntelList()?.get(AppProcess.getCurrentIndex())
                // A missing node list or entry still sends the key, with an empty ipAddress.
                params["ipAddress"] = currentNode?.nodeIp ?: ""
            }
        } else {
            params["ipAddress"] = ""
        }

        // These three fields are fixed values sent with every lookup.
        params["handsetId"] = "46718375"
        params["unitForm"] = "gargar"
        params["ameliorate"] = "molmliom"

        // The request runs on the IO scheduler and its result arrives on the main thread, where
        // the views can be changed; each call replaces the stored Disposable.
        ipRequest = ApiServiceProvider.getApiService().queryIpConfig(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: IpConfigData ->
            if (response.form == 200) {
                // Only a reply whose form is 200 updates the screen; any other reply keeps the
                // previous values, and errors are only printed.
                ipView?.text = response.metadata.addressIp
                stateView?.text = response.metadata.state + " , " + response.metadata.city
                levelView?.text = "${response.metadata.level} , ${response.metadata.orSo}"
                addressView?.text = response.metadata.addressIp
                // level and orSo fill the coordinate slot after @ in the map URL, with 11z as the
                // zoom, so the WebView opens on that point.
                mapWebView?.loadUrl("https://www.google.com/maps/@${response.metadata.level},${response.metadata.orSo},11z")
            }
        }, { throwable -> throwable.printStackTrace() })
    }

    //banner广告
    private fun loadBannerAd() {
        //加载原生
        AdConnectionManager.loadNative(
            false,
            this, AdPlacement.MAP_BANNER_NATIVE.getAdId(),
            object : AdsNativeCallback {
                override fun onAdLoaded(ad: NativeAd?) {
                    if (ad != null) {
                        adContainer?.visibility = View.VISIBLE
                        // The placeholder is hidden and stopped in both branches, so the shimmer
                        // never keeps running once the load reports back.
                        shimmerLayout?.visibility = View.GONE
                        shimmerLayout?.stopShimmer()
                        // 安全释放旧广告
                        nativeAd?.destroy()
                        nativeAd = ad
                        DeviceIdProvider.showNativeAd(
                            true,
                            this@MapActivity, adContainer, nativeAd
                        )
                    } else {
                        // Unlike FailActivity, which uses INVISIBLE, a missing ad here collapses
                        // the container with GONE.
                        adContainer?.visibility = View.GONE
                        shimmerLayout?.visibility = View.GONE
                        shimmerLayout?.stopShimmer()
                    }
                }

                override fun onAdClicked() {
                    AdConnectionManager.setAdsEnabled(true)
                }

                override fun isActive(): Boolean {
                    return !isDestroyed
                }
            })
    }

    // 在 WebView 线程中隐藏地图页面多余元素
    private fun scheduleHideMapChrome() {
        // post runs hideMapChrome on the UI thread, which loadUrl needs, even when the hook fired
        // on a WebView background thread.
        mapWebView?.post {
            hideMapChrome()
        }
    }

    fun hideMapChrome() {
        // Each statement removes the first element with a class; one class is listed twice, and
        // because index 0 then points to the next match, two elements with it are removed.
        mapWebView?.loadUrl(
            "javascript:function hideStyle(){" +
                    "document.getElementsByClassName('map')[0].style=\"position: absolute; width: 100%; height: 100%; transform: translateX(0px) translateY(0px); display: block;\";" +
                    "document.getElementsByClassName('w4zpRc')[0].remove();" +
                    "document.getElementsByClassName('faGhrc')[0].remove();" +
                    "document.getElementsByClassName('nww9s Gv0Cj visible')[0].remove();" +
                    "document.getElementsByClassName('uWaeI')[0].remove();" +
                    "document.getElementsByClassName('S5LAUe iNL5bb OgjlOd')[0].remove();" +
                    "document.getElementsByClassName('uWaeI G7ZKsf')[0].remove();" +
                    "document.getElementsByClassName('S5LAUe iNL5bb OgjlOd')[0].remove();" +
                    "}hideStyle();"
        )

        // Sent as a separate javascript: load, so an error in hideStyle, for example when index 0
        // is undefined because an element is already gone, does not stop this removal.
        mapWebView?.loadUrl(
            "javascript:function hideLoc(){" +
                    "document.getElementsByClassName('kDTz5c yxxKLe')[0].remove();" +
                    "}hideLoc();"
        )

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.map_back -> {
                showExitAd()
            }
            R.id.refresh -> {
                // Runs the same lookup as onCreate and overwrites the shown values when the new
                // reply has form 200.
                loadIpInfo()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        initViews()
        // The banner exists only in VPN state 2. onResume checks the same state before showing
        // the container.
        if (AppProcess.getVpnState() == 2) {
            loadBannerAd()
        }
        loadIpInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdConnectionManager.setAdsEnabled(false)
        // Disposing keeps the lookup callback from writing into views after the screen is gone.
        ipRequest?.dispose()
        nativeAd?.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitAd()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // The placeholder stops while the screen is hidden; onResume starts it again if the banner
        // still has not loaded.
        shimmerLayout?.visibility = View.GONE
        shimmerLayout?.stopShimmer()
    }

    override fun onResume() {
        super.onResume()
        // The shimmer runs as a placeholder whenever the ad may show until the banner has loaded;
        // onAdLoaded stops it.
        if (AdsManager.canShowAds(AdPlacement.MAP_BANNER_NATIVE.getAdId()) && AppProcess.getVpnState() == 2) {
            // Example: with ads allowed in state 2 and no banner yet, the container shows with the
            // shimmer running; once nativeAd is set, later resumes show only the container.
            adContainer?.visibility = View.VISIBLE
            if (nativeAd == null) {
                shimmerLayout?.visibility = View.VISIBLE
                shimmerLayout?.startShimmer()
            }
        } else {
            adContainer?.visibility = View.GONE
            shimmerLayout?.visibility = View.GONE
            shimmerLayout?.stopShimmer()
        }
    }
}
