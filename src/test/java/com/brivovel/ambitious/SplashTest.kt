/*
 * Covers the launch path through GuardServerIndexActivity. The splash fetches a token, a user
 * record, the server list, a node config and ads from the test backend. It then opens PActivity
 * before the first-run flag is set, and HomeIndexActivity after, with a ten-second fallback. Each
 * test first clears AppProcess's cached downloads by reflection, so the splash behaves as in a new
 * process. The install referrer comes from Device.installPlayStore with a distinct source per
 * test. The backend is shared, so request counts are taken before a run and compared after.
 */
package com.brivovel.ambitious

import android.app.Application
import android.os.Looper
import android.view.View
import com.brivovel.ambitious.ui.a.GuardServerIndexActivity
import com.brivovel.ambitious.ui.a.HomeIndexActivity
import com.brivovel.ambitious.ui.a.PActivity
import com.brivovel.ambitious.ui.httpretrofit.data.Information
import de.blinkt.openvpn.VpnProfile
import java.time.Duration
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
import unnamed.AppProcess
import unnamed.DeviceIdProvider
import unnamed.GuardPrefs
import unnamed.InsertAdManager
import unnamed.SecureStorage

/** Start and splash, the first-run screen, and the splash's rules. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val started = shadowOf(app)
    private val backend = Device.startBackend()
    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun freshProcess() {
        forgetCachedDownloads()
        AppProcess.setVpnState(1)
        InsertAdManager.connectionCache.clear()
    }

    /** AppProcess lives as long as the JVM; a new app process starts with none of the downloads. */
    private fun forgetCachedDownloads() {
        for (name in listOf("information", "record", "intelList")) {
            // The static fields are nulled by name through reflection, so these names must match
            // AppProcess's fields.
            AppProcess::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        AppProcess.saveAdsList(emptyList())
    }

    private fun launchSplash(): GuardServerIndexActivity {
        // The launcher intent, as the system would send it to start the app.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(GuardServerIndexActivity::class.java, launch).setup().get()
    }

    /**
     * Runs the splash until it opens its next screen (before its 10 s fallback) and its uploads and
     * node config request are answered (so none lands in a later test); returns that screen's name.
     */
    private fun splashRun(): String {
        val splash = launchSplash()
        // 9 s is under the 10 s fallback, so moving on here proves the normal path. peek leaves
        // the intent in place for the return below.
        assertTrue("splash moved on", Device.runUntil(9_000) { started.peekNextStartedActivity() != null })
        assertTrue(splash.isFinishing)
        // Waits up to 3 s more for the node config and the upload flag, so no late answer leaks
        // into the next test.
        assertTrue("node config stored, user record uploaded", Device.runUntil(3_000) { AppProcess.getInformation() != null && GuardPrefs.isUploaded(app) })
        return started.nextStartedActivity.component!!.className
    }

    @Test
    fun firstRunSplashFetchesTokenConfigServersNodeAndAdsThenOpensPActivity() {
        Device.installPlayStore(app, "utm_source=t3-first")
        val tokens = backend.tokens().size
        val nodes = backend.nodeRequests().size

        assertEquals(PActivity::class.java.name, splashRun())

        val token = backend.tokens().drop(tokens).single()
        // The token request carries the device id, or the Android id when there is none.
        assertEquals(DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId(), token["deviceId"])
        assertEquals(30, AppProcess.currentRecord()!!.userDailyLargestAdsExpressData)
        assertEquals(16, AppProcess.adsList.size)
        val servers = AppProcess.getIntelList()!!
        assertEquals(listOf(1001L, 1002L, 1003L, 1004L, 1005L), servers.map { it.evidenceId })
        // Pings fall in fixed ranges: "us" servers between 100 and 150, the rest between 150 and
        // 350.
        assertTrue(servers.all { it.ping in if (it.simplicityDesignation == "us") 100..150 else 150..350 })
        assertEquals(0, AppProcess.getCurrentIndex())
        // Exactly one node request is sent, for 1001, the first server at index 0.
        assertEquals("1001", backend.nodeRequests().drop(nodes).single()["panelPointId"].toString())
        assertTrue(AppProcess.getInformation()!!.clientBase.contains("remote localhost 18901"))
    }

    @Test
    fun startButtonStoresFirstRunFlagAndOpensHomeWithShowThenSplashGoesHome() {
        Device.installPlayStore(app, "utm_source=t3-start")
        assertEquals(PActivity::class.java.name, splashRun())

        // PActivity is built directly. After 300 ms the first-run flag is still unset, and only
        // the start button sets it.
        val first = Robolectric.buildActivity(PActivity::class.java).setup().get()
        Device.run(300)
        assertFalse(GuardPrefs.isFirst(app))
        first.findViewById<View>(R.id.start_button).performClick()
        Device.run(300)
        assertTrue(GuardPrefs.isFirst(app))
        val home = started.nextStartedActivity
        assertEquals(HomeIndexActivity::class.java.name, home.component!!.className)
        assertTrue("the start interstitial the splash preloaded was shown", home.getBooleanExtra("show", false))
        assertTrue(first.isFinishing)

        // With the flag now set, a fresh splash goes straight to home.
        forgetCachedDownloads()
        assertEquals(HomeIndexActivity::class.java.name, splashRun())
    }

    @Test
    fun userRecordIsUploadedUntilOneUploadSucceeds() {
        Device.installPlayStore(app, "utm_source=t3-upload")
        val records = backend.userRecords().size
        splashRun()
        assertTrue(GuardPrefs.isUploaded(app))
        val record = backend.userRecords().drop(records).single()
        assertEquals(DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId(), record["machineId"])

        // A second launch does not upload again. The count stays one above the start, even after
        // an extra second.
        forgetCachedDownloads()
        splashRun()
        Device.run(1_000)
        assertEquals(records + 1, backend.userRecords().size)
    }

    @Test
    fun storedReferrerIsReusedAfter80DaysAndAskedAgainBefore() {
        // No Play Store on the device: an 81-day-old referrer is used as it is.
        GuardPrefs.setInstallString("utm_source=old", app)
        // 81 days is past the 80-day limit, so the stored referrer and its time are used
        // unchanged, without asking.
        val oldTime = System.currentTimeMillis() - 81 * day
        GuardPrefs.setInstallTime(oldTime, app)
        splashRun()
        assertEquals(16, AppProcess.adsList.size)
        assertEquals("utm_source=old", GuardPrefs.getInstallString(app))
        assertEquals(oldTime, GuardPrefs.getInstallTime(app))

        // A 79-day-old one: the Play Store is asked and its answer stored.
        forgetCachedDownloads()
        // At 79 days the referrer is asked for again. The new answer replaces the stored one, and
        // the install time is reset to now.
        GuardPrefs.setInstallTime(System.currentTimeMillis() - 79 * day, app)
        Device.installPlayStore(app, "utm_source=new")
        splashRun()
        assertEquals(16, AppProcess.adsList.size)
        assertEquals("utm_source=new", GuardPrefs.getInstallString(app))
        assertTrue(System.currentTimeMillis() - GuardPrefs.getInstallTime(app) < 60_000)
    }

    @Test
    fun refusedTokenRequestsNothingFurtherAndTheTenSecondTimerMovesOn() {
        Device.installPlayStore(app, "utm_source=t3-refused")
        // Storing another key in SecureStorage gets the token request refused.
        SecureStorage.preferences!!.edit().putString("key", "OTHER_KEY_16CHAR").commit()
        val sizes = listOf(backend.tokens().size, backend.userRecords().size, backend.nodeRequests().size)

        launchSplash()
        // At 9.5 s nothing has started, no further requests were sent and nothing is cached. By
        // 10.5 s the fallback has opened PActivity.
        Device.run(9_500)
        assertNull(started.peekNextStartedActivity())
        assertEquals(sizes, listOf(backend.tokens().size, backend.userRecords().size, backend.nodeRequests().size))
        assertNull(AppProcess.currentRecord())
        assertNull(AppProcess.getIntelList())
        assertTrue(AppProcess.adsList.isEmpty())

        Device.run(1_000)
        assertEquals(PActivity::class.java.name, started.nextStartedActivity.component!!.className)
    }

    @Test
    fun adsListArrivingAfterTheFallbackTimerOpensNoSecondScreen() {
        Device.installPlayStore(app, "utm_source=t3-late")
        launchSplash()
        // Idles the main looper past 10 s in one step, so the fallback fires before any network
        // answer is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_100)) // before any answer
        assertEquals(PActivity::class.java.name, started.nextStartedActivity.component!!.className)
        assertTrue(Device.runUntil(5_000) { AppProcess.adsList.size == 16 })
        Device.run(500)
        // The ads arriving late do not start a second screen.
        assertNull(started.peekNextStartedActivity())
    }

    @Test
    fun cachedNodeConfigLeavesAfterTwoSecondsWithoutTokenRequest() {
        Device.installPlayStore(app, "utm_source=t3-cached")
        // With a node config already cached, the splash skips the token request. It moves on
        // between 1.5 and 2.5 s after launch.
        AppProcess.setConfigInfo(Information(VpnProfile(), "client\nremote localhost 18901\n", "openvpn", "m", "", "tcp", ""))
        val tokens = backend.tokens().size

        launchSplash()
        Device.run(1_500)
        assertNull(started.peekNextStartedActivity())
        Device.run(1_000)
        assertEquals(PActivity::class.java.name, started.nextStartedActivity.component!!.className)
        assertEquals(tokens, backend.tokens().size)
    }
}
