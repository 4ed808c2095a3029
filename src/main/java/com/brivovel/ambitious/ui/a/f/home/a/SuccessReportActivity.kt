/*
 * Shows a report screen after a connect or disconnect, chosen by the boolean "connect" intent
 * extra. onCreate reads that flag, binds the views, starts a native banner load, fills the node
 * details from the current entry of AppProcess's list and registers for VPN byte counts. When
 * connected, TimeHandler redraws the elapsed time each second, while updateByteCount pushes rate
 * text onto the main thread. The back button and the back key both leave through
 * showInterstitialAndExit. onDestroy stops the ticker, unregisters the listener and frees the
 * banner.
 */
package com.brivovel.ambitious.ui.a.f.home.a

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.GuardActivity
import com.brivovel.ambitious.ui.a.f.menu.NetworkActivity
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VpnStatus
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AdConnectionManager
import unnamed.AdInsetCallback
import unnamed.AdPlacement
import unnamed.AdsManager
import unnamed.AdsNativeCallback
import unnamed.AppProcess
import unnamed.DeviceIdProvider
import unnamed.InsertAdManager
import unnamed.NativeAd
import unnamed.ViewUtils

/**
 * Listens to VpnStatus byte counts from onCreate until onDestroy, so updateByteCount may run at
 * any point in between.
 */
class SuccessReportActivity : GuardActivity(), VpnStatus.ByteCountListener {

    /**
     * Set once in onCreate from the intent. bindViews reads it to pick the layout state and to
     * decide whether the ticker starts.
     */
    private var connected: Boolean = false

    private var backButton: ImageView? = null
    private var timeText: TextView? = null
    private var flagImage: ImageView? = null
    private var nodeNameText: TextView? = null
    private var statusText: TextView? = null
    private var downloadText: TextView? = null
    private var uploadText: TextView? = null
    private var nodeIpText: TextView? = null
    private var pingText: TextView? = null
    private var networkButton: ImageView? = null
    private var speedTestButton: ImageView? = null
    private var adContainer: FrameLayout? = null
    private var shimmerLayout: ShimmerFrameLayout? = null
    private var connectedLayout: ConstraintLayout? = null
    /**
     * The banner now shown. A new ad destroys the old one before replacing it. onResume treats
     * null as "nothing loaded yet".
     */
    private var nativeAd: NativeAd? = null

    /**
     * Fallback text for both speed fields. styleSpeed styles its last four characters: for "00.0
     * B/s" (length 8) that is indices 4 to 8, " B/s".
     */
    private var speedLabel: String = "00.0 B/s"

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    private fun bindViews() {
        adContainer = findViewById(R.id.ad_container)
        backButton = findViewById(R.id.back_button)
        timeText = findViewById(R.id.time_txt)
        flagImage = findViewById(R.id.iv_option)
        nodeNameText = findViewById(R.id.node_name)
        statusText = findViewById(R.id.status_text)
        downloadText = findViewById(R.id.download_txt)
        uploadText = findViewById(R.id.upload_txt)
        nodeIpText = findViewById(R.id.node_ip)
        pingText = findViewById(R.id.ping_txt)
        networkButton = findViewById(R.id.network_button)
        speedTestButton = findViewById(R.id.speed_test_button)
        shimmerLayout = findViewById(R.id.shimmer_layout)
        connectedLayout = findViewById(R.id.connected)

        // Connected starts the ticker, whose first redraw comes after 1000 ms, so the layout's own
        // time text shows for the first second. Disconnected writes the elapsed time once and
        // never refreshes it.
        if (connected) {
            connectedLayout?.visibility = View.VISIBLE
            statusText?.text = "Connected"
            timeHandler.sendEmptyMessageDelayed(1003, 1000)
        } else {
            connectedLayout?.visibility = View.GONE
            statusText?.text = "Disconnected"

            // The elapsed milliseconds are formatted as a UTC time of day, so the local offset
            // cannot shift the hours. For example, 3,725,000 ms shows 01:02:05. The HH field wraps
            // after 24 hours.
            val sdf = SimpleDateFormat("HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            timeText?.text = sdf.format(System.currentTimeMillis() - AppProcess.getConnectTime())
        }

        backButton?.setOnClickListener { showInterstitialAndExit() }
        networkButton?.setOnClickListener {
            startActivity(Intent(this, NetworkActivity::class.java))
        }
        speedTestButton?.setOnClickListener {
            startActivity(Intent(this, SpeedTestActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success_report)
        // Must be read before bindViews, which branches on it.
        connected = intent.getBooleanExtra("connect", false)
        bindViews()
        loadBannerAd()
        updateNodeInfo()
        // Registered last, after the views exist. It is removed in onDestroy.
        VpnStatus.addByteCountListener(this)
    }

    private fun loadBannerAd() {
        AdConnectionManager.loadNative(
            true,
            this,
            AdPlacement.REPORT_BANNER_NATIVE.getAdId(),
            object : AdsNativeCallback {
                // A failed load starts a second load of the same placement, with false as the
                // first argument.
                override fun onFailed() {
                    reloadReportAd()
                }

                override fun onAdLoaded(ad: NativeAd?) {
                    // A non-null ad hides the shimmer, destroys any earlier banner and shows the
                    // new one. A null ad hides both the container and the shimmer.
                    if (ad != null) {
                        adContainer?.visibility = View.VISIBLE
                        shimmerLayout?.visibility = View.GONE
                        shimmerLayout?.stopShimmer()
                        if (nativeAd != null) nativeAd?.destroy()
                        nativeAd = ad
                        DeviceIdProvider.showNativeAd(true, this@SuccessReportActivity, adContainer, nativeAd)
                    } else {
                        adContainer?.visibility = View.GONE
                        shimmerLayout?.visibility = View.GONE
                        shimmerLayout?.stopShimmer()
                    }
                }

                override fun onAdClicked() {
                    // A click turns ads back on. onDestroy turns them off.
                    AdConnectionManager.setAdsEnabled(true)
                }

                // Reports false once the activity is destroyed.
                override fun isActive(): Boolean = !isDestroyed
            }
        )
    }

    /**
     * Handles a loaded ad exactly as loadBannerAd does. Nothing here calls reloadReportAd again,
     * so each first load is followed by at most one retry.
     */
    private fun reloadReportAd() {
        AdConnectionManager.loadNative(
            false,
            this,
            AdPlacement.REPORT_BANNER_NATIVE.getAdId(),
            object : AdsNativeCallback {
                override fun onAdLoaded(ad: NativeAd?) {
                    if (ad != null) {
                        adContainer?.visibility = View.VISIBLE
                        shimmerLayout?.visibility = View.GONE
                        shimmerLayout?.stopShimmer()
                        if (nativeAd != null) nativeAd?.destroy()
                        nativeAd = ad
                        DeviceIdProvider.showNativeAd(true, this@SuccessReportActivity, adContainer, nativeAd)
                    } else {
                        adContainer?.visibility = View.GONE
                        shimmerLayout?.visibility = View.GONE
                        shimmerLayout?.stopShimmer()
                    }
                }

                override fun onAdClicked() {
                    AdConnectionManager.setAdsEnabled(true)
                }

                override fun isActive(): Boolean = !isDestroyed
            }
        )
    }

    @SuppressLint("SetTextI18n")
    private fun updateNodeInfo() {
        // Every field reads the same entry, at getCurrentIndex, of getIntelList. A null list or
        // field leaves the text null. The flag is loaded only when a resource is found.
        val flagResId = ViewUtils.getFlagResource(
            AppProcess.getIntelList()?.get(AppProcess.getCurrentIndex())?.simplicityDesignation
        )
        flagImage?.let { imageView ->
            flagResId?.let {
                ViewUtils.loadFlag(this, it, imageView)
            }
        }

        nodeNameText?.text = AppProcess.getIntelList()?.get(AppProcess.getCurrentIndex())?.nodeTitle?.en
        nodeIpText?.text = AppProcess.getIntelList()?.get(AppProcess.getCurrentIndex())?.nodeIp
        pingText?.text = "${AppProcess.getIntelList()?.get(AppProcess.getCurrentIndex())?.ping}ms"
    }

    /**
     * Created with the activity. The no-argument Handler uses the looper of the thread that builds
     * it, which for an activity is the main thread.
     */
    val timeHandler: TimeHandler = TimeHandler(this)

    // Refreshes the elapsed connection time once per second.
    @SuppressLint("HandlerLeak")
    inner class TimeHandler(activity: Activity?) : Handler() {
        private val activityRef = WeakReference(activity)

        @SuppressLint("SimpleDateFormat")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1003) {
                // Reschedules before it formats, so the one-second chain keeps running until
                // onDestroy removes every queued message.
                timeHandler.sendEmptyMessageDelayed(1003, 1000)
                val sdf = SimpleDateFormat("HH:mm:ss")
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                timeText?.text = sdf.format(System.currentTimeMillis() - AppProcess.getConnectTime())
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun updateByteCount(
        downloadBytes: Long,
        uploadBytes: Long,
        downloadRate: Long,
        uploadRate: Long
    ) {
        // The speeds are the rates, not the running totals.
        val downloadSpeedText = OpenVPNService.humanReadableByteCount(downloadRate, true, resources)
        val uploadSpeedText = OpenVPNService.humanReadableByteCount(uploadRate, true, resources)

        // The rate strings are built on the calling thread. Only the view updates hop to
        // Dispatchers.Main.
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                // Live counts are shown only when getVpnState() returns 2. Otherwise both
                // fields show the fixed speedLabel.
                if (AppProcess.getVpnState() == 2) {
                    // The styled span is the last four characters of each rate string, as with
                    // speedLabel.
                    downloadText?.text =
                        ViewUtils.styleSpeed(
                            this@SuccessReportActivity,
                            downloadSpeedText,
                            downloadSpeedText.length - 4,
                            downloadSpeedText.length,
                            14
                        )
                    uploadText?.text =
                        ViewUtils.styleSpeed(
                            this@SuccessReportActivity,
                            uploadSpeedText,
                            uploadSpeedText.length - 4,
                            uploadSpeedText.length,
                            14
                        )
                } else {
                    // Both fields show the same fixed label, whatever rates arrived.
                    uploadText?.text = ViewUtils.styleSpeed(
                        this@SuccessReportActivity, speedLabel, speedLabel.length - 4, speedLabel.length, 14
                    )
                    downloadText?.text = ViewUtils.styleSpeed(
                        this@SuccessReportActivity, speedLabel, speedLabel.length - 4, speedLabel.length, 14
                    )
                }
            }
        }
    }

    private fun showInterstitialAndExit() {
        // The interstitial is shown only in VPN state 2. The exit waits for onFinish whatever
        // the adsEnabled flag says.
        if (AppProcess.getVpnState() == 2) {
            // The screen closes only when onFinish fires. If the ad manager never calls it, the
            // activity stays open.
            InsertAdManager.showInsert(false, this, AdPlacement.BACK_REPORT_INSERT.getAdId(), object : AdInsetCallback {
                override fun onFinish(adsEnabled: Boolean) {
                    finishActivity()
                }
            })
        } else {
            finishActivity()
        }
    }

    /**
     * Turns ads off, stops the ticker, stops byte-count callbacks and destroys the current banner.
     * No message or rate update can then reach the views after teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        AdConnectionManager.setAdsEnabled(false)
        timeHandler.removeCallbacksAndMessages(null)
        VpnStatus.removeByteCountListener(this)
        nativeAd?.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returns true to consume the back key, so the default finish is skipped and the exit goes
        // through showInterstitialAndExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showInterstitialAndExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Hides the placeholder so it is never left animating in the background. onResume decides
        // whether it returns.
        shimmerLayout?.visibility = View.GONE
        shimmerLayout?.stopShimmer()
    }

    override fun onResume() {
        super.onResume()
        // The shimmer placeholder returns on resume only when this placement may show ads and no
        // banner has loaded yet. onPause always hides it.
        if (AdsManager.canShowAds(AdPlacement.REPORT_BANNER_NATIVE.getAdId())) {
            // A banner that has already loaded keeps its place, so the shimmer is not shown over
            // it.
            if (nativeAd == null) {
                shimmerLayout?.visibility = View.VISIBLE
                shimmerLayout?.startShimmer()
            }
        } else {
            // When this placement may not show ads, the placeholder stays hidden even if no banner
            // exists.
            shimmerLayout?.visibility = View.GONE
            shimmerLayout?.stopShimmer()
        }
    }
}
