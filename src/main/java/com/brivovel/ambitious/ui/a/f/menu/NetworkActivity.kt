/*
 * Shows a loading screen with an animated image and a three-second progress bar that counts from 0
 * to 100, then shows an interstitial ad and moves on to NetworkResultActivity. When the progress
 * animation ends normally, showInsert is called with true. Its onWait arms a five-second timeout
 * through timeoutHandler, and either that timeout or onFinish leads to forwardToResult.
 * forwardToResult opens the result screen directly only when an ad was shown; otherwise it makes
 * one more showInsert call first. onDestroy cancels the animation, which stops the ad step, and
 * clears any pending timeout.
 */
package com.brivovel.ambitious.ui.a.f.menu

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

@SuppressLint("NotifyDataSetChanged")
class NetworkActivity : GuardActivity() {
    private var closeButton: ImageView? = null
    private var loadingImage: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var percentText: TextView? = null

    private var loadingDrawable: APNGDrawable? = null
    private var progressAnimator: ValueAnimator? = null
    /**
     * Set only by onAnimationCancel and read in onAnimationEnd, so a cancelled run does not go on
     * to the ad.
     */
    private var animationCancelled = false

    /**
     * Delivers the timeout on the thread that created the activity. Its message code 0x11 is
     * shared by the sender in onWait, the check in handleMessage and the removals in onFinish and
     * onAnimationCancel.
     */
    val timeoutHandler = TimeoutHandler()

    @SuppressLint("HandlerLeak")
    inner class TimeoutHandler : Handler() {
        @SuppressLint("SimpleDateFormat")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0x11) {
                // Clears InsertAdManager's inset callbacks before forwardToResult(false) starts
                // the second showInsert call.
                InsertAdManager.clearInsetCallbacks()
                forwardToResult(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_wongshu)

        AdConnectionManager.requestConnection(
            this,
            AdPlacement.WANGSU_BANNER_NATIVE.getAdId()
        )

        // Built from the network.png asset before initViews runs; startLoadingAnimation attaches
        // it to loadingImage.
        loadingDrawable = APNGDrawable(AssetStreamLoader(this, "network.png"))

        initViews()
        startLoadingAnimation()
        startProgressAnimation()
    }

    private fun initViews() {
        closeButton = findViewById(R.id.close)
        loadingImage = findViewById(R.id.loading_image)

        progressBar = findViewById(R.id.progress_bar)
        percentText = findViewById(R.id.progress_percent)

        closeButton?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close -> {
                finishActivity()

            }
        }
    }

    private fun startLoadingAnimation() {
        loadingImage?.setImageDrawable(loadingDrawable)
        loadingDrawable?.setLoopLimit(-1)
        loadingDrawable?.start()
    }

    private fun stopLoadingAnimation() {
        loadingDrawable?.stop()
        loadingDrawable?.reset()
    }

    private fun startProgressAnimation() {
        progressAnimator = ValueAnimator.ofInt(0, 100).apply {
            duration = 3000
            addUpdateListener { animation ->
                val progress = animation.animatedValue
                progressBar?.progress = progress as Int
                percentText?.text = "$progress%"
            }
            start()
            // The listener is added after start(), which does not matter here because
            // onAnimationStart is empty.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                    timeoutHandler.removeMessages(0x11)
                    animationCancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    // ValueAnimator.cancel() calls onAnimationCancel before onAnimationEnd. So
                    // after onDestroy cancels the animator, the flag is already set and no ad is
                    // requested.
                    if (!animationCancelled)
                        InsertAdManager.showInsert(
                            true,
                            this@NetworkActivity,
                            AdPlacement.WANGSU_INSERT.getAdId(),
                            object : NoOpHandler() {
                                override fun onWait() {
                                    // onWait comes while the ad is still loading, so the timeout
                                    // is armed then.
                                    timeoutHandler.sendEmptyMessageDelayed(0x11, 5000)
                                }

                                override fun onFinish(show: Boolean) {
                                    // Removing the pending timeout stops handleMessage from
                                    // forwarding a second time after the ad has finished.
                                    timeoutHandler.removeMessages(0x11)
                                    forwardToResult(show)
                                }

                                override val isCancelled: Boolean get() {
                                    return true
                                }
                            })

                }

                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })

        }

    }

    /**
     * When shown is true, the result screen opens at once; otherwise a second showInsert call is
     * made and the result screen opens only from its onFinish.
     */
    private fun forwardToResult(show: Boolean) {
        // show is false both when the ad did not show and when the timeout fired.
        if (show) {
            startActivity(Intent(this, NetworkResultActivity::class.java))
            finishActivity()
        } else {
            InsertAdManager.showInsert(false, this, AdPlacement.WANGSU_INSERT.getAdId(), object :
                NoOpHandler() {
                override fun onFinish(show: Boolean) {
                    startActivity(Intent(this@NetworkActivity, NetworkResultActivity::class.java))
                    finishActivity()
                }

                override val isCancelled: Boolean get() {
                    return false
                }

            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling goes through onAnimationCancel, which sets animationCancelled and drops the
        // timeout message.
        progressAnimator?.cancel()
        stopLoadingAnimation()
        // A null token removes every pending message and callback, so no timeout reaches
        // handleMessage after the activity is destroyed.
        timeoutHandler.removeCallbacksAndMessages(null)
    }
}
