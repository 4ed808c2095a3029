/*
 * Runs the splash screen: it plays a looping APNG, starts a fallback timer, and runs a chain of
 * network calls that fill AppProcess before the next screen opens. When AppProcess already holds
 * information, only a short timer runs. Otherwise fetchScreenToken starts the chain: token, then
 * ad config, then the server list and install referrer, then the ads list. Each step starts from
 * the previous call's callback on the main thread. Whichever comes first, a timer finishing or a
 * successful fetchAds, calls showInsertAdThenEnter, which opens the next screen and finishes this
 * one.
 */
package com.brivovel.ambitious.ui.a

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.gson.Gson
import com.brivovel.ambitious.GApplication
import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.httpretrofit.data.AdConnect
import java.util.HashMap
import java.util.Locale
import java.util.Random
import okhttp3.MediaType
import okhttp3.RequestBody
import unnamed.AdPlacement
import unnamed.AdConnectionManager
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.ApiServiceProvider
import unnamed.AppBootstrapper
import unnamed.AppProcess
import unnamed.SecureStorage
import unnamed.DeviceIdProvider
import unnamed.GuardPrefs
import unnamed.InsertAdManager
import unnamed.NoOpHandler
import unnamed.WindowStyleHelper

class GuardServerIndexActivity : GuardActivity() {
    /**
     * Fallback that leaves the splash if the network chain never reaches a successful fetchAds;
     * startSplashFlow may swap it for a shorter one.
     */
    private var redirectTimer: CountDownTimer? = null
    private var logoImage: ImageView? = null
    private var splashImage: ImageView? = null
    private var splashAnimation: APNGDrawable? = null

    private var adConnects: MutableList<AdConnect> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index_loading)

        WindowStyleHelper.init(this)

        // Built before initViews because showSplashAnimation puts this drawable into the image
        // view.
        splashAnimation = APNGDrawable(AssetStreamLoader(this, "splash_index_loading.png"))

        initViews()
        // Runs after initViews so the 10-second timer already exists when startSplashFlow cancels
        // or replaces it.
        startSplashFlow()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps onFinish from calling showInsertAdThenEnter on a destroyed
        // activity.
        redirectTimer?.cancel()
        releaseSplash()
    }
    /** 组合动画 */
    private fun showSplashAnimation() {
        // The view stays visible until releaseSplash hides it once the activity is finishing.
        splashImage?.visibility = ImageView.VISIBLE
        splashImage?.setImageDrawable(splashAnimation)
        splashAnimation?.setLoopLimit(-1) //设置无限循环
        splashAnimation?.start()
    }

    /** 释放动画资源 */
    private fun releaseSplash() {
        // Runs once the splash is done: after finish() or at destroy.
        if (isFinishing || isDestroyed) {
            // Stopping and resetting the drawable frees its decoding; without the guard a
            // still-running splash would go blank.
            splashImage?.visibility = ImageView.INVISIBLE
            splashAnimation?.stop()
            splashAnimation?.reset()
        }
    }

    private fun initViews() {
        logoImage = findViewById(R.id.logo_image)
        splashImage = findViewById(R.id.splash_image)

        showSplashAnimation()

        // 10000 ms total with empty one-second ticks, so only onFinish matters, ten seconds after
        // the views are set up.
        redirectTimer = object : CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                showInsertAdThenEnter()
            }
        }.start()
    }

    private fun startSplashFlow() {
        // Data already held, so the network chain is skipped and the splash lasts about two
        // seconds instead of ten.
        if (AppProcess.getInformation() != null) {
            redirectTimer?.cancel()
            redirectTimer = object : CountDownTimer(2000, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    showInsertAdThenEnter()
                }
            }.start()
        } else {
            fetchScreenToken()
        }
    }

    // 保存用户信息 曝光  统计
    @SuppressLint("CheckResult")
    private fun saveUserInfo() {
        // Sent only when GuardPrefs says no earlier upload succeeded (see fetchScreenToken).
        val predicates = HashMap<String, Any>().apply {
            this["applianceId"] = "YOUR_APP_ID"
            // Falls back to the Android ID when DeviceIdProvider gives no device ID; the other
            // requests use the same rule.
            this["machineId"] = DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()
            this["verName"] = "1.0.3"
            this["scene"] = "save_user"
            this["iphoneUu"] = ""
            this["andPhoneId"] = DeviceIdProvider.getAndroidId()
            this["googleId"] = ""
            this["iosIdfa"] = ""
            this["locality"] = Locale.getDefault().country
            this["language"] = Locale.getDefault().language
            this["editionVersion"] = Build.VERSION.RELEASE
            this["phoneNum"] = Build.MODEL
            this["createDate"] = System.currentTimeMillis().toString()
        }

        // Sends the map as a JSON body, unlike fetchAdConnection and fetchServerList, which pass
        // their maps to the service call directly.
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(predicates))

        // 发送
        ApiServiceProvider.getApiService().saveRecord(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                GuardPrefs.setUploaded(true, this)
            }, { error ->
                GuardPrefs.setUploaded(false, this)
                // On failure the flag is reset to false, so a later fetchScreenToken tries the
                // upload again.
                error.printStackTrace()
            })
    }

    // 获取广告点位配置
    @SuppressLint("CheckResult")
    private fun fetchAdConnection() {
        val predicates = HashMap<String, Any>().apply {
            this["applicationKey"] = "YOUR_APP_ID"
            this["installationNum"] = DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()
            this["landscape"] = "en"
            this["knowType"] = "hthyt"
        }

        // Every later step (server list, referrer, ads) starts from this callback, on success or
        // on error.
        ApiServiceProvider.getApiService().getAppConfigInfo(predicates)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.backState == 200) {
                    // Only a 200 backState stores the config; any other success code ends the
                    // chain here and leaves the fallback timer to move on.
                    AppProcess.setAppConfig(response.record)
                    // On success the next config fetch is planned in 30 minutes (1,800,000 ms); on
                    // error the retry comes after 30 seconds.
                    AppBootstrapper.scheduleConfigFetch(30 * 60 * 1000L)

                    fetchServerList()

                    resolveReferrerThenFetch()

                }
            }, { throwable ->

                resolveReferrerThenFetch()

                // The referrer and ads step runs even when the config call fails, so the ads list
                // can still load.
                AppBootstrapper.scheduleConfigFetch(30 * 1000L)
                throwable.printStackTrace()
            })
    }

    @SuppressLint("CheckResult")
    private fun fetchServerList() {
        val predicates = HashMap<String, Any>().apply {
            this["softwareKey"] = "YOUR_APP_ID"
            this["prepareId"] = DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()
            this["language"] = "en"
            this["teamType"] = "frgjmer"
        }

        ApiServiceProvider.getApiService().fetchServers(predicates)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.ship == 200) {
                    // Each server gets a made-up ping from Random. For "us" it is nextInt(51)+100,
                    // 100 to 150; for others it is nextInt(201)+150, 150 to 350.
                    for (i in 0..<response.intel.size) {
                        if (response.intel[i].simplicityDesignation == "us") {
                            response.intel[i].ping = Random().nextInt(51) + 100
                        } else {
                            response.intel[i].ping = Random().nextInt(201) + 150
                        }
                    }

                    // The first server in the list is reported as the settlement point, with its
                    // English title and evidence ID.
                    reportSettlement(
                        response.intel[0].nodeTitle.en,
                        response.intel[0].evidenceId
                    )

                    // Index 0 matches the server just passed to reportSettlement.
                    AppProcess.setLastRefreshTime(System.currentTimeMillis())
                    AppProcess.setServerIndex(0)
                    AppProcess.setServerList(response.intel)
                }
            }, { throwable ->
                throwable.printStackTrace()
            })
    }

    // avp 认证
    @SuppressLint("CheckResult")
    private fun fetchScreenToken() {
        val predicates = HashMap<String, Any>().apply {
            this["appId"] = "YOUR_APP_ID"
            this["deviceId"] = DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()
            this["packageName"] = GApplication.instance.packageName
            this["timeStamp"] = System.currentTimeMillis().toString()
            this["improveInfo"] = "faeert"
            this["knowType"] = "faefe"
        }
        // The JSON payload is encrypted by SecureStorage and sent as plain text, not JSON.
        val aes = SecureStorage.encrypt(Gson().toJson(predicates))

        // The character class removes whitespace and also literal asterisks, since * inside
        // brackets is not a quantifier.
        val compactEncrypted = Regex("[\\s*\t\n\r]").replace(aes, "")

        val body = RequestBody.create(MediaType.parse("text/plain"), compactEncrypted)

        ApiServiceProvider.getApiService().getScreenKey(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.turnBack == 200) {
                    // The token is saved before the other calls, which may need it.
                    AppProcess.setToken(result.gen.tokenValue)

                    // Uploads user info only once per successful upload, as tracked by GuardPrefs.
                    if (!GuardPrefs.isUploaded(this)) {
                        saveUserInfo()
                    }

                    // Called on success and on error, so the chain goes on without a token; a
                    // non-200 turnBack alone stops it.
                    fetchAdConnection()
                }
            }, { error ->
                fetchAdConnection()
                error.printStackTrace()
            })
    }

    // 设备上  结算点信息上传接口
    @SuppressLint("CheckResult")
    private fun reportSettlement(title: String, panelId: Long) {
        val predicates = HashMap<String, Any>().apply {
            this["applicationKey"] = "YOUR_APP_ID"
            this["settlement"] = "0"
            this["implementor"] = DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()
            this["panelPointId"] = panelId
            this["settlingtime"] = System.currentTimeMillis().toString()
            this["nationality"] = Locale.getDefault().country
            this["distributeType"] = "gasrgsrgs"
        }

        ApiServiceProvider.getApiService().fetchConfig(predicates)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.condition == 200) {
                    // Pairs the server title passed in with the clientBase from the response.
                    AppProcess.setAdConnect(AdConnect(title, response.information.clientBase))
                    AppProcess.setConfigInfo(response.information)
                }
            }, { it.printStackTrace() })
    }

    private fun showInsertAdThenEnter() {
        // The timer or the ads list may come after the other one already moved on: nothing more.
        if (isFinishing) return
        // The start interstitial is shown only while GuardPrefs marks a first run; otherwise the
        // next screen opens at once with false.
        if (GuardPrefs.isFirst(this)) {
            InsertAdManager.showInsert(false, this, AdPlacement.START_INSERT.getAdId(), object : NoOpHandler() {
                override fun onFinish(result: Boolean) {
                    // The ad's result becomes the "show" extra for HomeIndexActivity.
                    openNextScreen(result)
                }
                override val isCancelled = true
                override fun onWait() {}
            })
        } else {
            openNextScreen(false)
        }
    }

    private fun openNextScreen(showHtml: Boolean) {
        // Clears the interstitial callbacks so a late callback does not call openNextScreen again.
        InsertAdManager.clearInsetCallbacks()
        // The timer and a successful fetchAds can both lead here. Cancelling stops a pending timer
        // from opening a second screen; a later fetchAds finds this screen finishing.
        redirectTimer?.cancel()

        // The same first-run flag picks the target: HomeIndexActivity with the ad result, or
        // PActivity without extras.
        if (GuardPrefs.isFirst(this)) {
            val intent = Intent(this, HomeIndexActivity::class.java)
            intent.putExtra("show", showHtml)
            startActivity(intent)
        } else {
            startActivity(Intent(this, PActivity::class.java))
        }

        // finish() must come before releaseSplash, whose isFinishing check would otherwise skip
        // the cleanup.
        finish()
        // 跳转完成后安全释放 splash 资源
        releaseSplash()
    }

    /**
     * 获取触达  延迟超过 80 天
     */
    @SuppressLint("CheckResult")
    private fun resolveReferrerThenFetch() {

        val currentTime = System.currentTimeMillis()
        val installTime = GuardPrefs.getInstallTime(this)
        val oldInstallString = GuardPrefs.getInstallString(this)

        // 80 days is 80*24*60*60*1000 = 6,912,000,000 ms. Only once the stored referrer is at
        // least that old is it reused without asking the referrer service; before that the service
        // is asked again.
        if ((oldInstallString != null) && (currentTime - installTime >= 80L * 24 * 60 * 60 * 1000)) {
            fetchAds(oldInstallString)
            return
        }

        // Install referrer is read asynchronously; the connection is closed in both branches of
        // the result.
        val referrerClient = InstallReferrerClient.newBuilder(this).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerServiceDisconnected() {
            }
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // The referrer is read only on OK. Any other response code only ends the
                        // connection, and the fallback timer then leaves the splash.
                        val response = referrerClient.installReferrer
                        val referrerUrl = response.installReferrer

                        // Saving the time on each successful read means the 80-day window counts
                        // from the last read.
                        GuardPrefs.setInstallTime(System.currentTimeMillis(),this@GuardServerIndexActivity)
                        GuardPrefs.setInstallString(referrerUrl,this@GuardServerIndexActivity)
                        // Called before endConnection; fetchAds only needs the string already
                        // read.
                        fetchAds(referrerUrl)

                        referrerClient.endConnection()
                    }
                    else -> referrerClient.endConnection()
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun fetchAds(referrerUrl: String) {
        val predicates = HashMap<String, Any>().apply {
            this["utilityNum"] = "YOUR_APP_ID"
            // Same ID fallback as the other requests.
            this["engineId"] = DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()  // 系统唯一id
            this["plates"] = "0"
            this["unitForm"] = "fafafwe"
        }

        // 发送
        ApiServiceProvider.getApiService().getAdsList("frdfe",predicates).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->

                if (response.backState == 200) {

                    // The list is stored before preloadAd and requestConnection, which load ads
                    // for their placements.
                    AppProcess.saveAdsList(response.intel)

                    InsertAdManager.preloadAd(this, AdPlacement.START_INSERT.getAdId())

                    AdConnectionManager.requestConnection(this, AdPlacement.HOME_BANNER_NATIVE.getAdId())

                    // A successful ads list lets the user leave the splash before the fallback
                    // timer ends.
                    showInsertAdThenEnter()

                    // The next utility fetch with the same referrer comes in one hour (3,600,000
                    // ms); after an error it is retried in 30 seconds.
                    AppBootstrapper.scheduleUtilityFetch(referrerUrl, 60 * 60 * 1000L)

                }
            }, { throwable ->
                AppBootstrapper.scheduleUtilityFetch(referrerUrl, 30 * 1000L)
                throwable.printStackTrace()
            })
    }
}
