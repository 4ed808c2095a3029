/*
 * Runs a timed network check screen: a ValueAnimator counts a progress bar and percent label from
 * 0 to 100 over eight seconds. When the count ends, the four result cards appear with fixed texts
 * chosen by DeviceIdProvider.isConnected. A native ad is requested while the views are set up and
 * is drawn into the ad container; the held ad is destroyed when it is replaced or when the screen
 * goes away. Leaving by the back key or the back button goes through handleBackPressed, which may
 * show an interstitial first. The re-test button opens SpeedTestActivity and closes this screen.
 */
package com.brivovel.ambitious.ui.a.f.menu

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.GuardActivity
import com.brivovel.ambitious.ui.a.f.home.a.SpeedTestActivity

import unnamed.AdConnectionManager
import unnamed.AdPlacement
import unnamed.AdsNativeCallback
import unnamed.AppProcess
import unnamed.DeviceIdProvider
import unnamed.InsertAdManager
import unnamed.NativeAd
import unnamed.NoOpHandler

class NetworkResultActivity : GuardActivity() {
    private var backButton: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var adContainer: FrameLayout? = null
    private var percentText: TextView? = null
    private var firstResultCard: ConstraintLayout? = null
    private var secondResultCard: ConstraintLayout? = null
    private var thirdResultCard: ConstraintLayout? = null
    private var fourthResultCard: ConstraintLayout? = null
    private var resultTextOne: TextView? = null
    private var resultTextTwo: TextView? = null
    private var resultTextThree: TextView? = null
    private var resultTextFour: TextView? = null
    private var speedTestButton: TextView? = null
    /**
     * Holds the ad on screen so it can be destroyed when a later load replaces it or when the
     * screen is destroyed.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Kept so onDestroy can stop the count if the screen closes before the eight seconds pass.
     */
    private var progressAnimator: ValueAnimator? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_result)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Turns ads off when this screen goes away. onAdClicked is the only place in this class
        // that turns them back on.
        AdConnectionManager.setAdsEnabled(false)
        progressAnimator?.cancel()
        nativeAd?.destroy()
    }

    /**
     * The back key is handled by handleBackPressed alone; default back handling would finish at
     * once.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    @SuppressLint("SetTextI18n")
    fun initViews() {
        backButton = findViewById(R.id.iv_back)
        progressBar = findViewById(R.id.progress_speed)
        percentText = findViewById(R.id.tv_speed_percent)
        firstResultCard = findViewById(R.id.result_safe_layout)
        secondResultCard = findViewById(R.id.result_encrypted_layout)
        thirdResultCard = findViewById(R.id.result_private_layout)
        fourthResultCard = findViewById(R.id.result_dns_layout)
        resultTextOne = findViewById(R.id.item_status)
        resultTextTwo = findViewById(R.id.encrypted_status)
        resultTextThree = findViewById(R.id.private_status)
        resultTextFour = findViewById(R.id.dns_status)
        speedTestButton = findViewById(R.id.speed_test_button)
        adContainer = findViewById(R.id.ad_container)

        //加载广告
        loadNativeAd()
        // 点击重新测速，跳转测速页面
        speedTestButton?.setOnClickListener {
            startActivity(Intent(this@NetworkResultActivity, SpeedTestActivity::class.java))
            // Closes this screen so the speed test replaces it rather than sitting above it on the
            // back stack.
            finishActivity()
        }
        backButton?.setOnClickListener { handleBackPressed() }
        // Values step from 0 to 100 over 8000 ms. With the default symmetric interpolator the
        // label reads 50% at the four-second mark.
        val animator = ValueAnimator.ofInt(0, 100)
        animator.duration = 8000
        animator.addUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue
            // animatedValue is typed Any, so it is cast to Int before setting the bar; the label
            // shows the same value, for example 37 becomes "37%".
            progressBar?.progress = value as Int
            percentText?.text = "$value%"
        }
        animator.start()
        progressAnimator = animator

        // 添加监听，如果动画结束显示库状态并且设置文案样式发生动态发生变化
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // The connection is checked only when the count finishes, so the texts reflect the
            // network state eight seconds after the screen opened.
            override fun onAnimationEnd(animation: Animator) {
                firstResultCard?.visibility = View.VISIBLE
                secondResultCard?.visibility = View.VISIBLE
                thirdResultCard?.visibility = View.VISIBLE
                fourthResultCard?.visibility = View.VISIBLE
                if (DeviceIdProvider.isConnected(this@NetworkResultActivity)) {
                    resultTextOne?.text = "Safe"
                    resultTextTwo?.text = "Normal"
                    resultTextThree?.text = "General"
                    resultTextFour?.text = "Normal"
                } else {
                    resultTextOne?.text = "No network"
                    resultTextTwo?.text = "No network"
                    resultTextThree?.text = "No network"
                    resultTextFour?.text = "No network"
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    fun handleBackPressed() {
        // Only VPN state 2 shows an interstitial before leaving. The activity finishes in onFinish
        // whether the ad succeeded or not.
        if (AppProcess.getVpnState() == 2) {
            // On this path, the handler's onFinish is the only place that closes the screen, so
            // the activity stays open until the interstitial flow reports back.
            InsertAdManager.showInsert(
                false,
                this,
                AdPlacement.TOOL_BOX_BACK_INSERT.getAdId(),
                object : NoOpHandler() {
                    override fun onFinish(success: Boolean) {
                        finishActivity()
                    }
                })
            return
        }
        finishActivity()
    }

    fun loadNativeAd() {
        AdConnectionManager.loadNative(
            false,
            this,
            AdPlacement.WANGSU_BANNER_NATIVE.getAdId(),
            object : AdsNativeCallback {
                override fun onAdLoaded(ad: NativeAd?) {
                    // Before the new ad is stored, the previously held ad is destroyed, so at most
                    // one loaded ad is kept alive by this screen.
                    if (ad != null) {
                        adContainer?.visibility = View.VISIBLE
                        nativeAd?.destroy()
                        nativeAd = ad
                        DeviceIdProvider.showNativeAd(true, this@NetworkResultActivity, adContainer, nativeAd)
                    } else {
                        // INVISIBLE rather than GONE keeps the container's space in the layout
                        // when no ad arrives.
                        adContainer?.visibility = View.INVISIBLE
                    }
                }

                override fun onAdClicked() {
                    AdConnectionManager.setAdsEnabled(true)
                }

                // A destroyed screen takes no ad; it stays with its manager for the next one.
                override fun isActive(): Boolean {
                    return !isDestroyed
                }
            })
    }
}
