/*
 * Shows a failure screen with the current node's IP and ping, a native banner ad and three ways
 * out. initViews reads the selected node from AppProcess at getCurrentIndex and routes every
 * button to onClick, and onCreate then starts loadBannerAd. The close button sets RESULT_OK and
 * the servers button opens VpnServersActivity, and both then call finishActivity. The back button
 * or back key shows an interstitial, and finishActivity runs only in its onFinish callback. An ad
 * click turns ads on in AdConnectionManager, and onDestroy turns them off again and destroys the
 * held native ad.
 */
package com.brivovel.ambitious.ui.a.f.home.a

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.GuardActivity
import unnamed.AdConnectionManager
import unnamed.AdPlacement
import unnamed.AdsNativeCallback
import unnamed.AppProcess
import unnamed.DeviceIdProvider
import unnamed.InsertAdManager
import unnamed.NativeAd
import unnamed.NoOpHandler

class FailActivity : GuardActivity() {

    private var backButton //返回
            : ImageView? = null
    private var adContainer: FrameLayout? = null
    /**
     * Holds the banner currently shown, so a later load can destroy it before replacing it and
     * onDestroy can release it; null until the first ad loads.
     */
    private var nativeAd: NativeAd? = null
    private var serversButton // 切换其他服务器
            : TextView? = null
    private var closeButton //关闭
            : TextView? = null
    private var ipView: TextView? = null
    private var pingView: TextView? = null

    @SuppressLint("ResourceType", "SetTextI18n")
    private fun initViews() {
        backButton = findViewById(R.id.back)
        adContainer = findViewById(R.id.ad_container)
        serversButton = findViewById(R.id.other_servers)
        closeButton = findViewById(R.id.close_ad)
        ipView = findViewById(R.id.ip_view)
        pingView = findViewById(R.id.ping_view)
        // Null when getIntelList() is null. The IP view then shows no text, and the ping below falls
        // back to "N/A".
        val intel =
            AppProcess.getIntelList()?.get(AppProcess.getCurrentIndex())
        ipView?.text = intel?.nodeIp
        val ping = AppProcess.getIntelList()?.get(AppProcess.getCurrentIndex())?.ping
        Log.e("TAG", "initFailView: " + ping)
        // A non-null ping such as 85 shows as "85ms"; a null ping, or one whose text form is
        // empty, shows "N/A".
        if (ping != null && !TextUtils.isEmpty(ping.toString())) {
            pingView?.text = "$ping" + "ms"
        } else {
            pingView?.text = "N/A"
        }
        // All three buttons go to onClick, which tells them apart by view id.
        backButton?.setOnClickListener(this)
        serversButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
    }

    /**
     * The activity finishes only from onFinish, so it stays open until the interstitial callback
     * reports that it closed.
     */
    private fun showExitAd() {
        InsertAdManager.showInsert(
            false,
            this, AdPlacement.BACK_HOME_INSERT.getAdId(),
            object : NoOpHandler() {
                override fun onFinish(shown: Boolean) {
                    finishActivity()
                }
            })
    }

    //banner广告
    private fun loadBannerAd() {
        //加载原生
        AdConnectionManager.loadNative(
            false,
            this, AdPlacement.FAIL_BANNER_NATIVE.getAdId(),
            object : AdsNativeCallback {
                override fun onAdLoaded(ad: NativeAd?) {
                    if (ad != null) {
                        adContainer?.visibility = View.VISIBLE
                        // 安全释放旧广告
                        nativeAd?.destroy()
                        nativeAd = ad
                        DeviceIdProvider.showNativeAd(
                            true,
                            this@FailActivity, adContainer, nativeAd
                        )
                    } else {
                        // With no ad the container becomes INVISIBLE, so it keeps its layout space
                        // instead of collapsing.
                        adContainer?.visibility = View.INVISIBLE
                    }
                }

                override fun onAdClicked() {
                    // onDestroy sets this back to false, so the flag stays true only from a click
                    // until this screen is destroyed.
                    AdConnectionManager.setAdsEnabled(true)
                }

                // Answers false once the activity is destroyed, so the callback can be recognised
                // as belonging to a finished screen.
                override fun isActive(): Boolean {
                    return !isDestroyed
                }
            })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.back -> {
                showExitAd()
            }
            R.id.other_servers -> {//查看其他服务器
                // This path never calls setResult, so the caller gets no RESULT_OK from it.
                startActivity(Intent(this, VpnServersActivity::class.java))
                finishActivity()
            }
            R.id.close_ad -> {//关闭
                setResult(RESULT_OK)
                finishActivity()
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_failed)
        initViews()
        loadBannerAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes any setAdsEnabled(true) made by onAdClicked before the banner is released.
        AdConnectionManager.setAdsEnabled(false)
        nativeAd?.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closing and finishing happen in the exit ad's onFinish, not here.
            showExitAd()
            // Returning true consumes the key, so the default back handling never runs and the
            // screen waits for the interstitial's onFinish.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
