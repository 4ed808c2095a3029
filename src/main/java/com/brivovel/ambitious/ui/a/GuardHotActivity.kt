/*
 * Hot-start screen opened by GApplication on return to the foreground: it plays a loading
 * animation, waits on a CountDownTimer, then shows the HOT_INSERT interstitial and finishes when
 * the ad handler reports onFinish. If the stored server list is at least 30 minutes old, it also
 * refreshes it: fetchAccessData loads servers, assigns random pings and stores the list and time,
 * and chains connectToNodeFromCallback, whose ConfigSaver stores the config for the first server.
 * onDestroy cancels the timer and stops the animation.
 */
package com.brivovel.ambitious.ui.a

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView

import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.httpretrofit.data.AdConnect
import com.brivovel.ambitious.ui.httpretrofit.data.ConfigData
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.Random

import unnamed.AdPlacement
import unnamed.ApiServiceProvider
import unnamed.AppProcess
import unnamed.DeviceIdProvider
import unnamed.InsertAdManager
import unnamed.NoOpHandler

class GuardHotActivity : GuardActivity() {
    
    private var logoView: ImageView? = null
    private var splashView: ImageView? = null
    private var countDownTimer: CountDownTimer? = null
    private var animationDrawable: APNGDrawable? = null
    /**
     * The default wait is 2000 ms, raised to 4000 ms in initViews when the VPN state is 2 and no
     * CONNECTED insert is cached.
     */
    private var delayMillis: Long = 2000
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot)
        
        animationDrawable = APNGDrawable(AssetStreamLoader(this, "splash_index_loading.png"))
        
        // Refresh the server list when the cached one is at least 30 minutes old
        val currentTime = System.currentTimeMillis()
        val lastTime = AppProcess.getLastRefreshTime()!!
        // For example, a refresh 40 minutes ago gives 2,400,000 ≥ 1,800,000, so the list is
        // fetched; a refresh 10 minutes ago skips the fetch.
        if (currentTime - lastTime >= 30 * 60 * 1000) {
            fetchAccessData()
        }
        
        // Runs whether or not a fetch started, so the ad countdown never waits on the network.
        initViews()
    }
    
    fun initViews() {
        logoView = findViewById(R.id.iv_logo)
        splashView = findViewById(R.id.iv_dlg_loading_id)
        startSplashAnimation()
        
        // Only state 2 changes the wait: with a CONNECTED insert cached it stays 2 s; otherwise a
        // preload starts and the wait becomes 4 s before showInsertAd runs.
        if (AppProcess.getVpnState() == 2) {
            if (InsertAdManager.getCache()["CONNECTED"] != null) {
                delayMillis = 2000
            } else {
                InsertAdManager.preloadAd(this, AdPlacement.HOT_INSERT.getAdId())
                delayMillis = 4000
            }
        }
        
        // Only onFinish acts, so with delayMillis 4000, showInsertAd runs about 4 s after
        // initViews.
        countDownTimer = object : CountDownTimer(delayMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            
            override fun onFinish() {
                showInsertAd()
            }
        }.start()
    }
    
    private fun startSplashAnimation() {
        splashView?.visibility = View.VISIBLE
        splashView?.setImageDrawable(animationDrawable)
        animationDrawable?.setLoopLimit(-1)
        animationDrawable?.start()
    }
    
    private fun showInsertAd() {
        // The handler is not cancelled, and whether or not the ad was dismissed, it finishes the
        // screen and then stops the animation.
        InsertAdManager.showInsert(false, this, AdPlacement.HOT_INSERT.getAdId(), object : NoOpHandler() {
            override val isCancelled = false
            
            override fun onWait() {}
            
            override fun onFinish(isDismiss: Boolean) {
                finishActivity()
                // Runs after finishActivity, so isFinishing is already true and the cleanup takes
                // effect.
                hideSplashCallback()
            }
        })
    }
    
    private fun hideSplashCallback() {
        // Runs once the screen is done: after finish() or at destroy.
        if (isFinishing || isDestroyed) {
            splashView?.visibility = View.INVISIBLE
            animationDrawable?.stop()
            animationDrawable?.reset()
        }
    }
    
    @SuppressLint("CheckResult")
    private fun fetchAccessData() {
        val params = HashMap<String, Any>()
        params["softwareKey"] = "YOUR_APP_KEY"
        // If DeviceIdProvider has no device id, the Android id is sent.
        params["prepareId"] = DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()
        params["language"] = "en"
        params["teamType"] = "frgjmer"
        
        ApiServiceProvider.getApiService().fetchServers(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if (data.ship == 200) {
                    val size = data.intel.size
                    for (i in 0 until size) {
                        if (data.intel[i].simplicityDesignation == "us") {
                            // "us" servers get 100 + 0..50, that is 100–150; all others get 150 +
                            // 0..200, that is 150–350.
                            data.intel[i].ping = (100 + Random().nextInt(51))
                        } else {
                            data.intel[i].ping = (150 + Random().nextInt(201))
                        }
                    }
                    // Uses the first server and needs a non-empty list; if indexing fails, the
                    // list and time below are not saved.
                    connectToNodeFromCallback(
                        data.intel[0].nodeTitle.en,
                        data.intel[0].evidenceId
                    )
                    AppProcess.setLastRefreshTime(System.currentTimeMillis())
                    AppProcess.setServerList(data.intel)
                }
            }, { error -> error.printStackTrace() })
    }
    
    private fun connectToNodeFromCallback(nodeName: String, evidenceId: Long) {
        val params = HashMap<String, Any>()
        params["applicationKey"] = "YOUR_APP_KEY"
        params["settlement"] = "0"
        params["implementor"] = DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()
        params["panelPointId"] = evidenceId
        // The current epoch milliseconds, sent as a string.
        params["settlingtime"] = System.currentTimeMillis().toString()
        params["nationality"] = Locale.getDefault().country
        params["distributeType"] = "gasrgsrgs"
        
        ApiServiceProvider.getApiService().fetchConfig(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ConfigSaver(nodeName), ErrorLogger)
    }
    
    /**
     * Success consumer that keeps the node name; it stores the AdConnect pair and config only when
     * condition is 200.
     */
    private class ConfigSaver(private val nodeName: String) : (ConfigData) -> Unit {
        override fun invoke(t: ConfigData) {
            if (t.condition == 200) {
                AppProcess.setAdConnect(AdConnect(nodeName, t.information.clientBase))
                AppProcess.setConfigInfo(t.information)
            }
        }
    }
    
    /**
     * Only prints the failure, so the stored config stays as it was.
     */
    private object ErrorLogger : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
            t.printStackTrace()
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a pending showInsertAd after the screen is gone, and hideSplashCallback
        // covers destroys that bypassed the ad handler.
        countDownTimer?.cancel()
        hideSplashCallback()
    }
}
