/*
 * Robolectric tests of ad placements: interstitials go through InsertAdManager, and native ads
 * appear on result screens. Each test checks AdsManager's per-placement and daily-total counts of
 * shows and clicks, its VPN-state rules, and the events, revenues and purchase logs that follow a
 * show. A test saves its placements with ads() and drives the main looper through Device so that
 * loads and uploads happen. setUp resets AppProcess and the managers before each test, because
 * their state lives in singletons that outlive a test.
 */
package com.brivovel.ambitious

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brivovel.ambitious.ui.a.f.home.a.FailActivity
import com.brivovel.ambitious.ui.a.f.home.a.MapActivity
import com.brivovel.ambitious.ui.a.f.home.a.SpeedTestActivity
import com.brivovel.ambitious.ui.a.f.home.a.SpeedTestResultActivity
import com.brivovel.ambitious.ui.a.f.home.a.SuccessReportActivity
import com.brivovel.ambitious.ui.httpretrofit.data.AdsShowClickData
import com.brivovel.ambitious.ui.httpretrofit.data.Information
import com.brivovel.ambitious.ui.httpretrofit.data.Intel
import com.brivovel.ambitious.ui.httpretrofit.data.IntelAds
import com.brivovel.ambitious.ui.httpretrofit.data.NodeTitle
import com.brivovel.ambitious.ui.httpretrofit.data.Record
import com.google.gson.Gson
import de.blinkt.openvpn.VpnProfile
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.AdConnectionManager
import unnamed.AdPlacement
import unnamed.AdsManager
import unnamed.AppProcess
import unnamed.InsertAdManager
import unnamed.NoOpHandler
import unnamed.SecureStorage

/** Interstitial and native ads through the ad SDK stand-in, under AdsManager's daily caps. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * A placement's ad id is also its location in IntelAds and the key under which its counts are
     * stored. ADS_COUNT's key holds the daily totals.
     */
    private val total = AdPlacement.ADS_COUNT.getAdId()
    private val home = AdPlacement.HOME_BANNER_NATIVE.getAdId()
    private val failBanner = AdPlacement.FAIL_BANNER_NATIVE.getAdId()
    private val start = AdPlacement.START_INSERT.getAdId()
    private val hot = AdPlacement.HOT_INSERT.getAdId()
    private val connectedInsert = AdPlacement.CONNECTED_INSERT.getAdId()
    private val backHome = AdPlacement.BACK_HOME_INSERT.getAdId()
    private val sudu = AdPlacement.SUDU_INSERT.getAdId()
    /**
     * Every test gets the same running backend, so upload checks compare sizes measured before and
     * after.
     */
    private val backend = Device.startBackend()

    /**
     * The unit key defaults to unit-<location>, which revenue uploads report back. open, clicks
     * and shows pass into IntelAds by position as the placement's switch and its own caps.
     */
    private fun ad(location: Int, key: String = "unit-$location", open: Int = 1, shows: Int = 10, clicks: Int = 3) =
        IntelAds(1, "ad$location", 2, key, "test", location, "", "m$location", open, 1, clicks, shows)

    /**
     * The daily caps on total shows and total clicks default to 30 and 5.
     */
    private fun limits(shows: Int = 30, clicks: Int = 5) = Record(60, "t", 0, 30, "1", shows, clicks)

    private fun ads(vararg list: IntelAds) = AppProcess.saveAdsList(list.toList())

    @Before
    fun setUp() {
        // Across these tests, state 1 acts as not connected, 2 as connected and 3 as connecting.
        AppProcess.setVpnState(1)
        AppProcess.setServerList(listOf(Intel(emptyList(), "node-us", 1001L, 0, "198.51.100.11", NodeTitle("United States"), "us", 40)))
        AppProcess.setServerIndex(0)
        // The config's remote line names the host that revenue uploads report as numer.
        AppProcess.setConfigInfo(Information(VpnProfile(), "client\nproto tcp\nremote localhost 18901 \nverb 3\n", "openvpn", "machine-1001", "", "tcp", ""))
        AppProcess.setAppConfig(limits())
        AppProcess.setAdShowing(false)
        // The cache and the connections are emptied so that no ad loaded in an earlier test is
        // ready here.
        InsertAdManager.connectionCache.clear()
        AdConnectionManager.clearConnections()
        AdConnectionManager.setAdsEnabled(false)
    }

    private fun shows(where: Int) = AdsManager.loadClickData(where).showAds
    private fun clicks(where: Int) = AdsManager.loadClickData(where).clickAds
    /**
     * Purchases are counted as log lines under the tag PurchaseLogger.
     */
    private fun purchases() = ShadowLog.getLogsForTag("PurchaseLogger").size
    private fun failScreen() = Robolectric.buildActivity(FailActivity::class.java).setup().get()
    private fun back(activity: Activity) = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    /** Calls showInsert and returns what it reported at once to onFinish (null: nothing yet). */
    private fun showInsert(connected: Boolean, activity: Activity, where: Int): Boolean? {
        val results = mutableListOf<Boolean>()
        InsertAdManager.showInsert(connected, activity, where, object : NoOpHandler() {
            override fun onFinish(result: Boolean) { results += result }
        })
        // onFinish is collected while showInsert runs, so singleOrNull gives null when nothing was
        // reported before it returned.
        return results.singleOrNull()
    }

    @Test
    fun shownInterstitialIsCountedUntilItsPlacementCapThenTheDailyTotalRefusesEveryPlacement() {
        // BACK_HOME_INSERT allows one show. START_INSERT keeps the default of 10.
        ads(ad(start), ad(backHome, shows = 1))
        val fail = failScreen()
        InsertAdManager.preloadAd(fail, backHome)
        Device.run(200)
        back(fail) // FailActivity shows BACK_HOME_INSERT, then closes
        // The show is counted asynchronously, so the check polls for up to two seconds.
        assertTrue(Device.runUntil(2_000) { shows(backHome) == 1 })
        assertTrue(fail.isFinishing)
        // Each placement's show also raises the ADS_COUNT total.
        assertEquals(1, shows(total))

        // Own cap (1 show) reached: refused although an ad is loaded (preloaded again, as the shown
        // entry is spent).
        InsertAdManager.preloadAd(fail, backHome)
        Device.run(200)
        // In state 1 the preload fills the NO_CONNECTED entry.
        assertTrue(InsertAdManager.getCache()["NO_CONNECTED"]!!.isAdReady())
        assertFalse(AdsManager.canShowAds(backHome))
        // A refused show reports false to onFinish at once.
        assertEquals(false, showInsert(false, fail, backHome))
        Device.run(200)
        assertEquals(1, shows(backHome))

        // Daily total of shows reached (1): every placement refused, START_INSERT too.
        AppProcess.setAppConfig(limits(shows = 1))
        // The daily total of 1 is already used, so START_INSERT is refused although it is below
        // its own cap of 10. Raising the total to 2 lets it show.
        assertFalse(AdsManager.canShowAds(start, backHome))
        assertEquals(false, showInsert(false, fail, start))
        AppProcess.setAppConfig(limits(shows = 2))
        assertEquals(true, showInsert(false, fail, start))
    }

    @Test
    fun countsOfAnEarlierDayReadAsZero() {
        ads(ad(backHome, shows = 1, clicks = 1))
        // This is yesterday's date, in the yyyy-MM-dd form that stored counts carry.
        val yesterday = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time)
        for (where in listOf(total, backHome)) {
            val old = AdsShowClickData().apply { showAds = 40; clickAds = 9; currentTime = yesterday }
            // Counts far above every cap are written straight into storage for both the placement
            // and the total.
            SecureStorage.saveAdsJson(where, Gson().toJson(old))
        }
        // Counts dated another day read as zero, so the placement is allowed although 40 shows
        // were stored.
        assertTrue(AdsManager.canShowAds(backHome))
        assertEquals(0, shows(backHome))
        assertEquals(0, clicks(total))
        // recordEvent with false counts a show. With a cap of one show, that single event closes
        // the placement.
        AdsManager.recordEvent(false, backHome)
        assertEquals(1, shows(backHome))
        assertEquals(1, shows(total))
        assertFalse(AdsManager.canShowAds(backHome))
    }

    @Test
    fun nativeAdFillsTheScreenAndCountsItsShowAndOneClickPerScreen() {
        // FAIL_BANNER caps clicks at 2 and the daily total at 3, so after the loop the placement's
        // own cap is reached while the total is not.
        ads(ad(home), ad(failBanner, clicks = 2))
        AppProcess.setAppConfig(limits(clicks = 3))
        val first = failScreen() // nothing loaded yet: no ad, a native load is requested
        assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.ad_container).visibility)
        Device.run(200)

        for (n in 1..2) {
            // Each pass builds a new screen, which takes the native ad loaded during the previous
            // idle time and counts one show.
            val screen = Robolectric.buildActivity(FailActivity::class.java).setup()
            val container = screen.get().findViewById<FrameLayout>(R.id.ad_container)
            assertEquals(View.VISIBLE, container.visibility)
            assertEquals("Sponsored", container.findViewById<TextView>(R.id.native_title).text.toString())
            assertEquals(n, shows(failBanner))
            assertEquals(n, shows(total))
            repeat(2) { container.findViewById<View>(R.id.native_click).performClick() }
            assertEquals(n, clicks(failBanner)) // the second click on the same screen is not counted
            assertEquals(n, clicks(total))
            screen.pause().stop().destroy()
            Device.run(200) // the next native ad loads
        }
        // FAIL_BANNER's own click cap (2) reached; HOME_BANNER still allowed until the total (3) is.
        assertFalse(AdsManager.canShowAds(failBanner))
        assertEquals(View.INVISIBLE, failScreen().findViewById<View>(R.id.ad_container).visibility)
        // Total clicks stand at 2 of 3, so HOME_BANNER is still allowed. One more click reaches
        // the total and refuses it too.
        assertTrue(AdsManager.canShowAds(home))
        AdsManager.recordEvent(true, home)
        assertFalse(AdsManager.canShowAds(home))
    }

    @Test
    fun adEventsAndRevenueOfAConnectedAdReachTheBackend() {
        ads(ad(connectedInsert), ad(backHome))
        // In state 2 the preload fills the CONNECTED entry, and its shows upload revenue.
        AppProcess.setVpnState(2)
        val fail = failScreen()
        InsertAdManager.preloadAd(fail, backHome)
        Device.run(200)
        // Sizes are taken before the show so that only new uploads are compared.
        val events = backend.adEvents().size
        val revenues = backend.adRevenues().size
        val logged = purchases()
        back(fail) // a ready connected entry serves FailActivity's BACK_HOME_INSERT
        assertTrue(Device.runUntil(3_000) { backend.adRevenues().size > revenues })
        val revenue = backend.adRevenues().last()
        assertEquals("localhost", revenue["numer"])
        // advertisingId carries the placement's unit key.
        assertEquals("unit-${backHome}", revenue["advertisingId"])
        assertTrue(Device.runUntil(3_000) { backend.adEvents().drop(events).any { it["scene"] == "ad_show" } })
        assertEquals(logged + 1, purchases())

        // A not-connected ad: the event and the purchase log, but no revenue upload.
        AppProcess.setVpnState(1)
        // Clearing the cache drops the connected entry, so the next show uses a not-connected one.
        InsertAdManager.clearCache()
        val next = failScreen()
        InsertAdManager.preloadAd(next, backHome)
        Device.run(200)
        val eventsBeforeNext = backend.adEvents().size
        back(next)
        assertTrue(Device.runUntil(3_000) { backend.adEvents().drop(eventsBeforeNext).any { it["scene"] == "ad_show" } })
        // The extra half second gives any revenue upload time to arrive, and none does.
        Device.run(500)
        assertEquals(revenues + 1, backend.adRevenues().size)
        assertEquals(logged + 2, purchases())
    }

    @Test
    fun preloadFillsTheEntryOfTheVpnStateAndOnlyOpenPlacementsShowInStates1And2() {
        ads(ad(start), ad(connectedInsert), ad(hot, open = 0))
        val screen = failScreen()
        AppProcess.setVpnState(2)
        InsertAdManager.preloadAd(screen, start)
        // preloadAd keys its entry by the current VPN state, not by the placement.
        assertEquals(setOf("CONNECTED"), InsertAdManager.getCache().keys)
        InsertAdManager.clearCache()
        AppProcess.setVpnState(1)
        InsertAdManager.preloadAd(screen, start)
        assertEquals(setOf("NO_CONNECTED"), InsertAdManager.getCache().keys)
        Device.run(200)

        // With an ad ready: a closed placement and one missing from the list are refused...
        assertEquals(false, showInsert(false, screen, hot))
        assertEquals(false, showInsert(false, screen, sudu))
        AppProcess.setVpnState(3) // ...and so is every placement while connecting.
        assertEquals(false, showInsert(false, screen, start))
        AppProcess.setVpnState(1)
        assertEquals(true, showInsert(false, screen, start))
    }

    @Test
    fun connectedNativeEntryServesAnyScreenAndUploadsItsRevenue() {
        val report = AdPlacement.REPORT_BANNER_NATIVE.getAdId()
        ads(ad(failBanner), ad(report))
        AppProcess.setVpnState(2)
        val revenues = backend.adRevenues().size
        val logged = purchases()
        failScreen() // no ad yet; asks for a connected native entry (state 2)
        Device.run(200)
        // The second screen puts the connected native ad loaded meanwhile into its container.
        val container = failScreen().findViewById<FrameLayout>(R.id.ad_container)
        assertEquals(1, container.childCount)
        assertEquals(1, shows(failBanner))
        assertTrue(Device.runUntil(3_000) { backend.adRevenues().size > revenues })
        assertEquals("localhost", backend.adRevenues().last()["numer"])
        assertEquals("unit-$failBanner", backend.adRevenues().last()["advertisingId"])
        assertEquals(logged + 1, purchases())

        // A closed placement gets nothing although the next connected ad is ready.
        Device.run(200)
        // Saving the list again with open = 0 closes FAIL_BANNER.
        ads(ad(failBanner, open = 0), ad(report))
        assertEquals(View.INVISIBLE, failScreen().findViewById<View>(R.id.ad_container).visibility)
        assertEquals(1, shows(failBanner))
    }

    @Test
    fun revenueTakesTheRemoteHostThatEndsTheConfig() {
        // Here the config ends right after the host, with no port and no newline, and the host is
        // still read.
        AppProcess.setConfigInfo(Information(VpnProfile(), "client\nproto tcp\nremote localhost", "openvpn", "machine-1001", "", "tcp", ""))
        ads(ad(connectedInsert), ad(backHome), ad(failBanner), ad(AdPlacement.REPORT_BANNER_NATIVE.getAdId()))
        AppProcess.setVpnState(2)
        val revenues = backend.adRevenues().size
        val fail = failScreen() // no native ad yet: a connected one loads
        InsertAdManager.preloadAd(fail, backHome)
        Device.run(200)
        back(fail) // the interstitial's revenue
        failScreen() // the native ad's revenue
        // Two uploads are expected, one from the interstitial and one from the native ad, and both
        // report the same host.
        assertTrue(Device.runUntil(3_000) { backend.adRevenues().size >= revenues + 2 })
        assertEquals(listOf("localhost", "localhost"), backend.adRevenues().drop(revenues).map { it["numer"] })
    }

    @Test
    fun bannerPlaceholderStaysHiddenOnReturnOnceTheBannerLoaded() {
        ads(ad(AdPlacement.MAP_BANNER_NATIVE.getAdId()), ad(AdPlacement.REPORT_BANNER_NATIVE.getAdId()))
        AppProcess.setVpnState(2)
        val report = Intent(RuntimeEnvironment.getApplication(), SuccessReportActivity::class.java).putExtra("connect", true)
        // Each screen is paired with its own placeholder id and container id, because the two
        // layouts name them differently.
        for ((screen, shimmer, container) in listOf(
            Triple(Robolectric.buildActivity(SuccessReportActivity::class.java, report), R.id.shimmer_layout, R.id.ad_container),
            Triple(Robolectric.buildActivity(MapActivity::class.java), R.id.shimmer_container, R.id.map_ad_container))) {
            screen.setup()
            Device.run(300) // the banner loads
            // Pausing and resuming stands for a return to the screen. The loaded banner must stay,
            // and the placeholder must stay GONE.
            screen.pause().resume()
            assertEquals(1, screen.get().findViewById<FrameLayout>(container).childCount)
            assertEquals(View.GONE, screen.get().findViewById<View>(shimmer).visibility)
            screen.pause().stop().destroy()
        }
    }

    /** Opens the speed test; returns the simulated ms until it moved on to its result screen. */
    private fun speedTestUntilResult(): Long {
        val started = shadowOf(RuntimeEnvironment.getApplication())
        // Uptime follows the looper's simulated clock, so the difference is the time idled through
        // Device, accurate to its 100 ms steps.
        val t0 = SystemClock.uptimeMillis()
        Robolectric.buildActivity(SpeedTestActivity::class.java).setup() // the 3 s progress runs here
        assertTrue(Device.runUntil(10_000) { started.peekNextStartedActivity() != null })
        assertEquals(SpeedTestResultActivity::class.java.name, started.nextStartedActivity.component!!.className)
        return SystemClock.uptimeMillis() - t0
    }

    @Test
    fun speedTestWaitsFiveSecondsForItsInterstitial() {
        // An empty unit key cannot load, so the screen waits out its full wait after the progress.
        // That is 3 s plus 5 s, hence 8 000 to 8 300 ms.
        ads(ad(sudu, key = "")) // open, but no unit to load
        val waited = speedTestUntilResult()
        assertTrue("moved on after $waited ms", waited in 8_000..8_300)

        InsertAdManager.clearCache()
        // With a loadable unit the ad is ready and shows at once, so the result screen follows
        // within the 3 s progress plus a step.
        ads(ad(sudu))
        val shown = speedTestUntilResult()
        assertTrue("moved on after $shown ms", shown < 3_300)
        assertTrue(Device.runUntil(500) { shows(sudu) == 1 })
    }
}
