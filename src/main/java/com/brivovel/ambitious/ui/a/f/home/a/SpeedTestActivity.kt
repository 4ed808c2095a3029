/*
 * Runs a three-second progress count from 0 to 100 percent beside a looping APNG image, then asks
 * InsertAdManager to show an interstitial before opening SpeedTestResultActivity. The handler acts
 * as a five-second fallback. When the ad manager calls onWait, message 0x11 is queued. If onFinish
 * does not remove it first, the handler clears the insert callbacks and calls
 * showResultScreen(false). onDestroy cancels the animator and drops any pending messages, so a
 * closed screen never asks for the ad.
 */
package com.brivovel.ambitious.ui.a.f.home.a

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.GuardActivity
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import unnamed.AdConnectionManager
import unnamed.AdPlacement
import unnamed.InsertAdManager
import unnamed.NoOpHandler

class SpeedTestActivity : GuardActivity() {

    private var closeButton: ImageView? = null
    private var speedImage: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var percentText: TextView? = null
    private var animator: ValueAnimator? = null
    private var speedDrawable: APNGDrawable? = null
    /**
     * Set only by onAnimationCancel. Android calls onAnimationEnd after onAnimationCancel, so this
     * flag is what stops a cancelled run from requesting the ad.
     */
    private var animationCancelled = false

    val handler = TimeoutHandler()

    @SuppressLint("HandlerLeak")
    inner class TimeoutHandler : Handler() {
        @SuppressLint("SimpleDateFormat")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only the 0x11 timeout is handled here. It arrives only if onFinish has not removed
            // it within 5000 ms of onWait.
            if (msg.what == 0x11) {
                InsertAdManager.clearInsetCallbacks()
                showResultScreen(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_test)
        AdConnectionManager.requestConnection(this, AdPlacement.SUDU_BANNER_NATIVE.getAdId())
        // The drawable is created once here, started by startSpeedDrawable and stopped and reset
        // in onDestroy.
        speedDrawable = APNGDrawable(AssetStreamLoader(this, "speed_test.png"))
        bindViews()
        startSpeedDrawable()
        startProgressAnimation()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.close_button) {
            finishActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        animator?.cancel()
        stopSpeedDrawable()
        handler.removeCallbacksAndMessages(null)
    }

    private fun bindViews() {
        closeButton = findViewById(R.id.close_button)
        speedImage = findViewById(R.id.speed_image)
        progressBar = findViewById(R.id.progress_bar)
        percentText = findViewById(R.id.percent_text)
        closeButton?.setOnClickListener(this)
    }

    private fun startSpeedDrawable() {
        speedImage?.setImageDrawable(speedDrawable)
        speedDrawable?.setLoopLimit(-1)
        speedDrawable?.start()
    }

    private fun stopSpeedDrawable() {
        speedDrawable?.stop()
        speedDrawable?.reset()
    }

    @SuppressLint("SetTextI18n")
    private fun startProgressAnimation() {
        // The count over 3000 ms is eased, but its midpoint is symmetric: at about 1500 ms the bar
        // is near 50 and the text reads "50%".
        animator = ValueAnimator.ofInt(0, 100).apply {
            duration = 3000L
            addUpdateListener { anim ->
                val value = anim.animatedValue as Int
                progressBar?.progress = value
                percentText?.text = "$value%"
            }
            start()
        }

        // This listener is attached after start(). Only onAnimationEnd and onAnimationCancel do
        // anything, so the empty onAnimationStart is not needed.
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                if (!animationCancelled) {
                    InsertAdManager.showInsert(true, this@SpeedTestActivity, AdPlacement.SUDU_INSERT.getAdId(),
                        object : NoOpHandler() {
                            override val isCancelled = true
                            override fun onFinish(result: Boolean) {
                                // Removing the pending timeout before navigating keeps the handler
                                // from later running showResultScreen(false) a second time.
                                handler.removeMessages(0x11)
                                showResultScreen(result)
                            }
                            override fun onWait() {
                                // Arms the fallback: after 5000 ms without onFinish, the handler
                                // takes over.
                                handler.sendEmptyMessageDelayed(0x11, 5000L)
                            }
                        })
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                handler.removeMessages(0x11)
                animationCancelled = true
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * True opens the result screen at once. False first makes another showInsert call, then
     * navigates only when that call's onFinish runs, whatever its result.
     */
    private fun showResultScreen(success: Boolean) {
        if (success) {
            startActivity(Intent(this, SpeedTestResultActivity::class.java))
            finishActivity()
        } else {
            InsertAdManager.showInsert(false, this, AdPlacement.SUDU_INSERT.getAdId(),
                object : NoOpHandler() {
                    override val isCancelled = false
                    override fun onFinish(result: Boolean) {
                        startActivity(Intent(this@SpeedTestActivity, SpeedTestResultActivity::class.java))
                        finishActivity()
                    }
                })
        }
    }
}
