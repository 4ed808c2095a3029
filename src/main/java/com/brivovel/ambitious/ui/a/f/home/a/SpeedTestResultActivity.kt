/*
 * Shows the name and ping of the AppProcess intel-list entry at getCurrentIndex(), plus live
 * download and upload rates taken from OpenVPN byte-count callbacks. The activity registers as a
 * VpnStatus listener in onCreate and unregisters in onDestroy. It loads a native ad into
 * adContainer and keeps a reference to it, so a newer ad destroys the older one and onDestroy
 * destroys the last. The back arrow and the hardware back key both go through handleBackPress.
 * That method shows an interstitial before finishing only when AppProcess.getVpnState() returns 2.
 * Rates appear only in state 2; otherwise both speed fields show the fixed text in speedText.
 */
package com.brivovel.ambitious.ui.a.f.home.a

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.GuardActivity
import com.brivovel.ambitious.ui.a.f.menu.NetworkActivity
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VpnStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AdConnectionManager
import unnamed.AdPlacement
import unnamed.AdsNativeCallback
import unnamed.AppProcess
import unnamed.DeviceIdProvider
import unnamed.InsertAdManager
import unnamed.NativeAd
import unnamed.NoOpHandler
import unnamed.ViewUtils

class SpeedTestResultActivity : GuardActivity(), VpnStatus.ByteCountListener {

    private var backButton: ImageView? = null
    private var titleText: TextView? = null
    private var pingText: TextView? = null
    private var downloadSpeedText: TextView? = null
    private var uploadSpeedText: TextView? = null
    private var networkButton: TextView? = null
    private var adContainer: FrameLayout? = null
    private var nativeAd: NativeAd? = null
    /**
     * Shown for both speeds whenever the VPN state is not 2; it is never reassigned here. With its
     * length of 8, styleSpeed gets the range 4 to 8, which covers " B/s".
     */
    private var speedText: String = "00.0 B/s"

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_arrow -> handleBackPress()
            // Leaves for NetworkActivity and finishes this screen, so back from there does not
            // return here.
            R.id.network_info_text -> {
                startActivity(Intent(this, NetworkActivity::class.java))
                finishActivity()
            }
        }
    }

    @SuppressLint("MissingInflatedId", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_test_result)

        backButton = findViewById(R.id.back_arrow)
        titleText = findViewById(R.id.server_location_text)
        pingText = findViewById(R.id.ping_value_text)
        downloadSpeedText = findViewById(R.id.download_speed_text)
        uploadSpeedText = findViewById(R.id.upload_speed_text)
        networkButton = findViewById(R.id.network_info_text)
        adContainer = findViewById(R.id.ad_container)

        loadNativeAd()
        // Both the title and the ping come from the entry at getCurrentIndex(). A null list
        // leaves both null.
        val node = AppProcess.getIntelList()?.get(AppProcess.getCurrentIndex())?.nodeTitle?.en
        titleText?.text = node
        val ping = AppProcess.getIntelList()?.get(AppProcess.getCurrentIndex())?.ping
        pingText?.text = "${ping}ms"

        // From here until onDestroy removes it, updateByteCount is delivered to this activity.
        VpnStatus.addByteCountListener(this)

        backButton?.setOnClickListener(this)
        networkButton?.setOnClickListener(this)
    }

    private fun loadNativeAd() {
        AdConnectionManager.loadNative(false, this, AdPlacement.SUDU_BANNER_NATIVE.getAdId(),
            object : AdsNativeCallback {
                // Returns false once the activity is destroyed.
                override fun isActive() = !isDestroyed
                override fun onAdLoaded(nativeAd: NativeAd?) {
                    if (nativeAd != null) {
                        adContainer?.visibility = View.VISIBLE
                        // The previously held ad, if any, is destroyed before the field is
                        // overwritten, so only the latest one is kept.
                        this@SpeedTestResultActivity.nativeAd?.destroy()
                        this@SpeedTestResultActivity.nativeAd = nativeAd
                        DeviceIdProvider.showNativeAd(
                            true, this@SpeedTestResultActivity, adContainer, this@SpeedTestResultActivity.nativeAd
                        )
                    } else {
                        // INVISIBLE rather than GONE keeps the container's space in the layout.
                        adContainer?.visibility = View.INVISIBLE
                    }
                }

                override fun onAdClicked() {
                    // Clicking the ad sets this to true; onDestroy always sets it back to false.
                    AdConnectionManager.setAdsEnabled(true)
                }
            })
    }

    private fun handleBackPress() {
        // Only state 2 gets the interstitial; every other state finishes at once.
        if (AppProcess.getVpnState() == 2) {
            InsertAdManager.showInsert(false, this, AdPlacement.TOOL_BOX_BACK_INSERT.getAdId(),
                object : NoOpHandler() {
                    override fun onFinish(result: Boolean) {
                        finishActivity()
                    }
                })
        } else {
            finishActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the flag that onAdClicked may have set, then releases the byte-count listener and
        // the held native ad.
        AdConnectionManager.setAdsEnabled(false)
        VpnStatus.removeByteCountListener(this)
        nativeAd?.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // handleBackPress alone handles the back key; the event is not passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The speeds are the per-interval diffs, not the running totals bytesIn and bytesOut.
     */
    override fun updateByteCount(bytesIn: Long, bytesOut: Long, diffIn: Long, diffOut: Long) {
        val downloadSpeed: String = OpenVPNService.humanReadableByteCount(diffIn, true, this.getResources())
        val uploadSpeed: String = OpenVPNService.humanReadableByteCount(diffOut, true, this.getResources())
        // The views are set inside withContext(Dispatchers.Main), so they are touched only on the
        // main thread. The VPN state is read there, at display time, not when the bytes were
        // counted.
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                if (AppProcess.getVpnState() == 2) {
                    // The last four characters of the formatted string, from length-4 to length,
                    // are passed to styleSpeed along with 14.
                    downloadSpeedText?.text = ViewUtils.styleSpeed(
                        this@SpeedTestResultActivity,
                        downloadSpeed,
                        downloadSpeed.length - 4,
                        downloadSpeed.length,
                        14
                    )
                    uploadSpeedText?.text = ViewUtils.styleSpeed(
                        this@SpeedTestResultActivity,
                        uploadSpeed,
                        uploadSpeed.length - 4,
                        uploadSpeed.length,
                        14
                    )
                } else {
                    // When the VPN state is not 2, the freshly formatted rates are discarded and
                    // the placeholder is shown in both fields.
                    downloadSpeedText?.text = ViewUtils.styleSpeed(
                        this@SpeedTestResultActivity,
                        speedText,
                        speedText.length - 4,
                        speedText.length,
                        14
                    )
                    uploadSpeedText?.text =  ViewUtils.styleSpeed(
                        this@SpeedTestResultActivity,
                        speedText,
                        speedText.length - 4,
                        speedText.length,
                        14
                    )
                }
            }
        }
    }
}
