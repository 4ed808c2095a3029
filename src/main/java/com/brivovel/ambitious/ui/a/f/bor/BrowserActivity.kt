/*
 * Search screen with a vertical list of four preset sites, a query box and a native banner ad. A
 * search encodes the trimmed query into a Google search URL and opens it in BorActivity. The
 * banner callback replaces any earlier ad, hides the container when no ad arrives, and reports the
 * activity as active until it is destroyed. A click on the ad turns ads on, and onDestroy turns
 * them off and destroys the banner.
 */
package com.brivovel.ambitious.ui.a.f.bor

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.GuardActivity
import com.brivovel.ambitious.ui.httpretrofit.data.BrowserHistoryData

import java.net.URLEncoder

import unnamed.AdConnectionManager
import unnamed.AdPlacement
import unnamed.AdsNativeCallback
import unnamed.BrowserHistoryAdapter
import unnamed.DeviceIdProvider
import unnamed.NativeAd

class BrowserActivity : GuardActivity() {
    private var backButton: ImageView?=null
    private var searchInput: EditText?=null
    private var historyList: RecyclerView?=null
    private var searchButton: ImageView?=null
    private var adContainer: FrameLayout?=null
    /**
     * The adapter gets this same list, so it must be filled before the adapter is attached.
     */
    private var historyItems = mutableListOf<BrowserHistoryData>()
    private var bannerAd: NativeAd?=null

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        backButton = findViewById(R.id.browser_back)
        searchInput =  findViewById(R.id.search_input)
        historyList = findViewById(R.id.history_list)
        searchButton = findViewById(R.id.search_button)
        adContainer = findViewById(R.id.banner_ad_container)
        backButton?.setOnClickListener { onBackClick(this,it) }
        loadBannerAd()
        // Indexed inserts on an empty list work like appends, so the order is Twitter, Facebook,
        // YouTube, Instagram.
        historyItems.add(0, BrowserHistoryData(url = "https://www.Twitter.com/"))
        historyItems.add(1, BrowserHistoryData(url = "https://www.facebook.com/"))
        historyItems.add(2, BrowserHistoryData(url = "https://www.YouTube.com/"))
        historyItems.add(3, BrowserHistoryData(url = "https://www.instagram.com/"))
        val layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        historyList?.layoutManager = layoutManager
        historyList?.adapter = BrowserHistoryAdapter(this, historyItems)
        searchButton?.setOnClickListener { onSearchClick(this, it) }
    }

    private fun onBackClick(activity: BrowserActivity, view: View) {
        activity.finishActivity()
    }

    private fun onSearchClick(activity: BrowserActivity, view: View) {
        // Example: the input " cats & dogs " is trimmed and encoded to "cats+%26+dogs"; an empty
        // input still opens a search with an empty q.
        val url = "https://www.google.com/search?q=${
            URLEncoder.encode(activity.searchInput?.text.toString().trim(), "UTF-8")
        }"
        val intent = Intent(activity, BorActivity::class.java)
        intent.putExtra("url", url)
        activity.startActivity(intent)
        // The box is cleared after the intent has been built, so the query is already inside the
        // URL.
        activity.searchInput?.text?.clear()
    }

    private fun loadBannerAd() {
        AdConnectionManager.loadNative(
            false,
            this, AdPlacement.BROWSER_BANNER_NATIVE.getAdId(),
            object : AdsNativeCallback {
                override fun onAdLoaded(nativeAd: NativeAd?) {
                    // INVISIBLE hides the container but keeps its layout space, unlike GONE.
                    if (nativeAd != null) {
                        getAdContainer(this@BrowserActivity)?.visibility = View.VISIBLE
                        // Any earlier ad is destroyed before the field is replaced, so only one ad
                        // is held at a time.
                        getBannerAd(this@BrowserActivity)?.destroy()
                        setBannerAd(this@BrowserActivity, nativeAd)
                        DeviceIdProvider
                            .showNativeAd(
                                false, this@BrowserActivity,
                                getAdContainer(this@BrowserActivity),
                                getBannerAd(this@BrowserActivity)
                            )
                    } else {
                        getAdContainer(this@BrowserActivity)?.visibility = View.INVISIBLE
                    }

                }

                override fun onAdClicked() {
                    // A click turns ads back on. onDestroy turns them off.
                    AdConnectionManager.setAdsEnabled(true)
                }

                // Lets the ad manager skip delivering results to a destroyed activity.
                override fun isActive(): Boolean {
                    return !isDestroyed
                }

            })

    }

    /**
     * These helpers are always called with this@BrowserActivity, so they read and write this
     * instance's fields.
     */
    private fun getAdContainer(activity: BrowserActivity): FrameLayout? = activity.adContainer

    private fun getBannerAd(activity: BrowserActivity): NativeAd? = activity.bannerAd

    private fun setBannerAd(activity: BrowserActivity, nativeAd: NativeAd) {
        activity.bannerAd = nativeAd
    }

    override fun onDestroy() {
        super.onDestroy()
        AdConnectionManager.setAdsEnabled(false)
        // Safe call, because no ad may have loaded before the screen closes.
        bannerAd?.destroy()
    }



}
