/*
 * Covers what happens when the app's only screen leaves the foreground and comes back. It checks
 * whether GuardHotActivity is started, how that screen shows the hot interstitial and finishes,
 * when going to the background stops the VPN, and when the hot screen refetches servers and node
 * config. Each test starts disconnected, with the refresh time set to now, one open hot placement,
 * an empty interstitial cache and hot skipping off. Screens are built directly with Robolectric,
 * and started intents are read one at a time from the application's shadow.
 */
package com.brivovel.ambitious

import android.app.Application
import android.content.Intent
import com.brivovel.ambitious.ui.a.GuardHotActivity
import com.brivovel.ambitious.ui.a.PActivity
import com.brivovel.ambitious.ui.httpretrofit.data.Information
import com.brivovel.ambitious.ui.httpretrofit.data.Intel
import com.brivovel.ambitious.ui.httpretrofit.data.IntelAds
import com.brivovel.ambitious.ui.httpretrofit.data.NodeTitle
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VpnStatus
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.AdPlacement
import unnamed.AdsManager
import unnamed.AppProcess
import unnamed.DeviceIdProvider
import unnamed.GuardPrefs
import unnamed.InsertAdManager

/** The hot start when the app returns to the foreground, and GApplication's background rules. */
@RunWith(RobolectricTestRunner::class)
class HotStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val started = shadowOf(app)
    /**
     * The hot placement's ad id. It is preloaded, shown and counted under this id.
     */
    private val hot = AdPlacement.HOT_INSERT.getAdId()
    private val minute = 60_000L

    @Before
    fun state() {
        AppProcess.setVpnState(1)
        // A refresh time of now keeps the hot screen from refetching, except in the last test,
        // which sets it back on purpose.
        AppProcess.setLastRefreshTime(System.currentTimeMillis())
        AppProcess.saveAdsList(listOf(hotPlacement(open = 1)))
        // Emptied so that an interstitial preloaded in an earlier test is not shown here.
        InsertAdManager.connectionCache.clear()
        DeviceIdProvider.setSkipHotAd(false)
    }

    private fun hotPlacement(open: Int) =
        IntelAds(1, "hot_insert", 1, "unit-12", "test", hot, "", "slot-12", open, 1, 3, 5)

    /** The only screen of the app goes to the background and comes back; returns what the app started then. */
    private fun backgroundAndBack(screen: ActivityController<*>): Intent? {
        // Pausing and stopping, then restarting and resuming, acts as leaving and returning. Only
        // the first intent started is taken.
        screen.pause().stop()
        screen.restart().resume()
        return started.nextStartedActivity
    }

    private fun openScreen(): ActivityController<PActivity> =
        Robolectric.buildActivity(PActivity::class.java).setup().also { started.clearNextStartedActivities() }

    @Test
    fun returnToForegroundStartsHotScreenWhichShowsItsInterstitialAndFinishes() {
        GuardPrefs.setFirst(true, app)
        val screen = openScreen()
        // Preloaded, with 200 ms to load, so the interstitial is ready by the time the app
        // returns.
        InsertAdManager.preloadAd(screen.get(), hot)
        Device.run(200)

        val intent = backgroundAndBack(screen)!!
        assertEquals(GuardHotActivity::class.java.name, intent.component!!.className)
        val hotScreen = Robolectric.buildActivity(GuardHotActivity::class.java, intent).setup().get()
        // The hot screen is still open 1.5 s after setup and has finished by 2.5 s, with one show
        // counted for the hot ad.
        Device.run(1_500)
        assertFalse(hotScreen.isFinishing)
        Device.run(1_000)
        assertTrue(hotScreen.isFinishing)
        assertEquals(1, AdsManager.loadClickData(hot).showAds)
    }

    @Test
    fun noHotScreenWhenSkippedOnceOrBeforeFirstRunOrWithClosedPlacement() {
        val screen = openScreen()
        // The first-run flag defaults to false, so returning starts nothing.
        assertNull("first-run flag not set yet", backgroundAndBack(screen))

        GuardPrefs.setFirst(true, app)
        DeviceIdProvider.setSkipHotAd(true)
        // The skip flag blocks only one return. The very next return starts the hot screen again.
        assertNull("skipped once", backgroundAndBack(screen))
        assertEquals(GuardHotActivity::class.java.name, backgroundAndBack(screen)!!.component!!.className)

        AppProcess.saveAdsList(listOf(hotPlacement(open = 0)))
        assertNull("placement closed", backgroundAndBack(screen))
    }

    @Test
    fun goingToBackgroundStopsVpnInStatesThreeAndFourButNotTwo() {
        Device.startBackend()
        val screen = openScreen()
        val states = CopyOnWriteArrayList<String>()
        val listener = VpnStatus.StateListener { states.add(it) }
        VpnStatus.addStateListener(listener)
        try {
            // Each round connects, sets the state, then sends the screen to the background. States
            // 3 and 4 stop the VPN and reset AppProcess to 1. State 2 keeps the connection and
            // stays at 2. State 2 runs last, so its live connection is left for the finally block
            // to stop.
            for (state in listOf(3, 4, 2)) {
                states.clear()
                OpenVPNService.startVpn(app, "client\nremote localhost 18901\n")
                assertTrue(Device.runUntil(3_000) { VpnStatus.CONNECTED in states })
                AppProcess.setVpnState(state)
                screen.pause().stop()
                // For state 2 this waits the full 7.5 s without a disconnect, and runUntil returns
                // false.
                val stopped = Device.runUntil(7_500) { VpnStatus.DISCONNECTED in states }
                assertEquals("state $state", state != 2, stopped)
                assertEquals("state $state", if (state == 2) 2 else 1, AppProcess.getVpnState())
                // The screen comes back to the foreground so the next round's pause and stop are a
                // fresh move to the background.
                screen.restart().resume()
            }
        } finally {
            VpnStatus.removeStateListener(listener)
            OpenVPNService.stopVpn()
        }
    }

    @Test
    fun hotScreenRefetchesServersAndNodeConfigOnlyAfterThirtyMinutes() {
        val backend = Device.startBackend()
        AppProcess.saveAdsList(emptyList())
        val oldList = listOf(Intel(emptyList(), "old", 7L, 0, "192.0.2.7", NodeTitle("Old"), "us", 120))

        AppProcess.setServerList(oldList)
        // 29 minutes is under the 30-minute threshold. The same list instance is kept, and no node
        // request is sent.
        AppProcess.setLastRefreshTime(System.currentTimeMillis() - 29 * minute)
        val nodes = backend.nodeRequests().size
        Robolectric.buildActivity(GuardHotActivity::class.java).setup()
        Device.run(2_500)
        assertSame(oldList, AppProcess.getIntelList())
        assertEquals(nodes, backend.nodeRequests().size)

        // Points at port 18904, so a refetch shows up as the change to 18901.
        val oldConfig = Information(VpnProfile(), "client\nremote localhost 18904\n", "openvpn", "old", "", "tcp", "")
        AppProcess.setConfigInfo(oldConfig)
        // At 31 minutes the hot screen refetches. It gets a new config, sends one node request for
        // 1001 (the first server of the fresh list, not the cached id 7), stores five servers and
        // resets the refresh time to now.
        AppProcess.setLastRefreshTime(System.currentTimeMillis() - 31 * minute)
        Robolectric.buildActivity(GuardHotActivity::class.java).setup()
        assertTrue(Device.runUntil(3_000) { AppProcess.getInformation() !== oldConfig })
        assertEquals("1001", backend.nodeRequests().drop(nodes).single()["panelPointId"].toString())
        assertTrue(AppProcess.getInformation()!!.clientBase.contains("remote localhost 18901"))
        assertEquals(5, AppProcess.getIntelList()!!.size)
        assertTrue(System.currentTimeMillis() - AppProcess.getLastRefreshTime()!! < minute)
    }
}
