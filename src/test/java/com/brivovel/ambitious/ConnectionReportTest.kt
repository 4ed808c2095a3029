/*
 * Robolectric tests of the screens that follow a connection attempt: the success report while
 * connected and after disconnecting, the speed-test result, and the fail screen. They use
 * HomeTestBase's helpers and server list to connect, open screens and read texts, and they move
 * time forward through Device. The app's clock reads real time, so elapsed-time checks allow a
 * range.
 */
package com.brivovel.ambitious

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.brivovel.ambitious.ui.a.f.home.a.FailActivity
import com.brivovel.ambitious.ui.a.f.home.a.SpeedTestResultActivity
import com.brivovel.ambitious.ui.a.f.home.a.SuccessReportActivity
import com.brivovel.ambitious.ui.a.f.home.a.VpnServersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppProcess

@RunWith(RobolectricTestRunner::class)
class ConnectionReportTest : HomeTestBase() {
    @Test
    fun connectedReportShowsNodeTicksTimeAndCountsTraffic() {
        // The report opens with the intent returned by connecting from the home screen.
        val report = open(SuccessReportActivity::class.java, connect(home())!!)
        assertEquals("Connected", report.text(R.id.status_text))
        assertEquals("United States - New York", report.text(R.id.node_name))
        assertEquals("198.51.100.11", report.text(R.id.node_ip))
        assertEquals("120ms", report.text(R.id.ping_txt))
        val traffic = { report.text(R.id.download_txt) to report.text(R.id.upload_txt) }
        val before = traffic()
        Device.run(10_000) // over 2 s of wall-clock time, which the app's clock reads
        val time = report.text(R.id.time_txt)
        // Device sleeps 20 ms of real time per 100 ms step, so 10 000 ms take about 2 s of real
        // time. Scheduling delays can stretch that, hence the range of 2 to 9 seconds.
        assertTrue(time, Regex("00:00:0[2-9]").matches(time))
        val during = traffic()
        assertNotEquals(before, during)
        assertTrue(during.toList().all { it.endsWith("B/s") })
        // Six more simulated seconds add about 1.2 s of real time, so the shown time moves on.
        Device.run(6_000)
        assertNotEquals(time, report.text(R.id.time_txt))
    }

    @Test
    fun resultScreensShowTheRateOfEachCountAndStopHearingThemWhenClosed() {
        connect(home())
        // Each result screen has its own upload view id.
        for ((type, upload) in listOf(SuccessReportActivity::class.java to R.id.upload_txt, SpeedTestResultActivity::class.java to R.id.upload_speed_text)) {
            val screen = build(type, Intent(app, type).putExtra("connect", true))
            val shown = screen.get().findViewById<TextView>(upload)
            Device.run(10_000)
            val rate = shown.text.toString()
            Device.run(10_000)
            assertEquals("a rate, not a growing total", rate, shown.text.toString())
            screen.pause().stop().destroy()
            // The text is overwritten after destroy, so any listener still writing to the view
            // would replace it.
            shown.text = "closed"
            Device.run(10_000)
            assertEquals("closed", shown.text.toString())
        }
    }

    @Test
    fun disconnectedReportShowsFixedElapsedTimeAndLeavesAtOnce() {
        // 3 725 000 ms is 1 h 2 min 5 s. The check allows 5 or 6 seconds for the real time spent
        // opening the screen.
        AppProcess.setConnectTime(System.currentTimeMillis() - 3_725_000)
        val report = open(SuccessReportActivity::class.java, Intent(app, SuccessReportActivity::class.java).putExtra("connect", false))
        assertEquals("Disconnected", report.text(R.id.status_text))
        assertEquals(View.GONE, report.findViewById<View>(R.id.connected).visibility)
        val time = report.text(R.id.time_txt)
        assertTrue(time, Regex("01:02:0[56]").matches(time))
        Device.run(6_000)
        assertEquals(time, report.text(R.id.time_txt))
        report.click(R.id.back_button)
        assertTrue(report.isFinishing)
    }

    @Test
    fun failScreenShowsNodeAndCloseGivesOk() {
        // Index 2 selects the third server of the base's list, whose address and ping the screen
        // shows.
        AppProcess.setServerIndex(2)
        val fail = open(FailActivity::class.java)
        assertEquals("198.51.100.15", fail.text(R.id.ip_view))
        assertEquals("300ms", fail.text(R.id.ping_view))
        fail.click(R.id.close_ad)
        assertTrue(fail.isFinishing)
        // Only the close button gives RESULT_OK. Back and other-servers finish with
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(fail).resultCode)
    }

    @Test
    fun failScreenBackAndOtherServersGiveNoOk() {
        val back = open(FailActivity::class.java)
        back.back()
        val others = open(FailActivity::class.java)
        others.click(R.id.other_servers)
        assertNotNull(started(VpnServersActivity::class.java, 500))
        for (screen in listOf(back, others)) {
            assertTrue(screen.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        }
    }
}
