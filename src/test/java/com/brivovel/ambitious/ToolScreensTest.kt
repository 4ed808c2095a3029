/*
 * Robolectric tests for the speed test, the network check, the IP map and the browser. Each screen
 * is built directly with Robolectric.buildActivity rather than navigated to. A hand-off is checked
 * by reading the intent the app recorded and, where a test goes on, building the next screen from
 * that intent. state() gives every test the same two-server list with the second entry selected,
 * no ad placements and a paused Choreographer, so progress animations advance only as Device.run
 * moves the looper clock. unpause() restores the default afterwards.
 */
package com.brivovel.ambitious

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivovel.ambitious.ui.a.f.bor.BorActivity
import com.brivovel.ambitious.ui.a.f.bor.BrowserActivity
import com.brivovel.ambitious.ui.a.f.home.a.MapActivity
import com.brivovel.ambitious.ui.a.f.home.a.SpeedTestActivity
import com.brivovel.ambitious.ui.a.f.home.a.SpeedTestResultActivity
import com.brivovel.ambitious.ui.a.f.menu.NetworkActivity
import com.brivovel.ambitious.ui.a.f.menu.NetworkResultActivity
import com.brivovel.ambitious.ui.httpretrofit.data.Intel
import com.brivovel.ambitious.ui.httpretrofit.data.NodeTitle
import com.brivovel.ambitious.ui.httpretrofit.data.Record
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import unnamed.AppProcess
import unnamed.BrowserHistoryAdapter

/** Speed test, network check, IP location map, browser. */
@RunWith(RobolectricTestRunner::class)
class ToolScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow records each activity start. nextStartedActivity consumes the oldest one, while
     * peekNextStartedActivity only looks at it.
     */
    private val started = shadowOf(app)

    @Before
    fun state() {
        AppProcess.setVpnState(1)
        AppProcess.saveAdsList(emptyList()) // no ad placements: the screens move on without interstitials
        AppProcess.setServerList(listOf(
            Intel(emptyList(), "node-us-1001", 1001, 0, "198.51.100.11", NodeTitle("United States - New York"), "us", 35),
            Intel(emptyList(), "node-jp-1002", 1002, 0, "198.51.100.12", NodeTitle("Japan - Tokyo"), "jp", 87)))
        // With this index the speed test result expects the second entry's title and its last
        // constructor value, 87, shown as "87ms".
        AppProcess.setServerIndex(1)
        ShadowChoreographer.setPaused(true) // frames follow the looper clock, so animations take their time
    }

    @After
    fun unpause() = ShadowChoreographer.setPaused(false)

    /**
     * setup() takes the activity to resumed. A null intent gives the activity a default launch
     * intent.
     */
    private fun <T : android.app.Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Consumes the oldest recorded start and fails unless its component is the given class. If
     * nothing was started, the class-name comparison fails.
     */
    private fun next(type: Class<*>): Intent = started.nextStartedActivity.also { assertEquals(type.name, it?.component?.className) }

    private fun text(view: View?) = (view as TextView).text.toString()

    @Test
    fun speedTestFillsInThreeSecondsThenShowsSelectedServer() {
        val speed = open(SpeedTestActivity::class.java)
        Device.run(1500)
        // Halfway through the fill the label must read a partial value. removeSuffix strips the
        // "%" so that, for example, "47%" parses to 47.
        assertTrue(text(speed.findViewById(R.id.percent_text)).removeSuffix("%").toInt() in 1..99)
        // Nothing is started before the fill completes.
        assertNull(started.peekNextStartedActivity())

        // Allows up to 2 more seconds, so the hand-off must come within 3.5 seconds of opening.
        assertTrue(Device.runUntil(2000) { started.peekNextStartedActivity() != null })
        assertEquals("100%", text(speed.findViewById(R.id.percent_text)))
        assertEquals(100, speed.findViewById<ProgressBar>(R.id.progress_bar).progress)
        val result = open(SpeedTestResultActivity::class.java, next(SpeedTestResultActivity::class.java))
        assertTrue(speed.isFinishing)
        assertEquals("Japan - Tokyo", text(result.findViewById(R.id.server_location_text)))
        assertEquals("87ms", text(result.findViewById(R.id.ping_value_text)))
    }

    @Test
    fun networkCheckLabelsFollowConnectivityAndRetestOpensSpeedTest() {
        val check = open(NetworkActivity::class.java)
        // The check screen must hand over within 4 seconds and finish itself.
        assertTrue(Device.runUntil(4000) { started.peekNextStartedActivity() != null })
        val result = open(NetworkResultActivity::class.java, next(NetworkResultActivity::class.java))
        assertTrue(check.isFinishing)
        val labels = listOf(R.id.item_status, R.id.encrypted_status, R.id.private_status, R.id.dns_status)
        Device.run(4000)
        assertTrue(text(result.findViewById(R.id.tv_speed_percent)).removeSuffix("%").toInt() in 1..99)
        // After 4 seconds no label may yet show a final "Safe" or "Normal" value.
        assertTrue(labels.none { text(result.findViewById(it)) == "Safe" || text(result.findViewById(it)) == "Normal" })
        Device.run(4500)
        // After 8.5 seconds in total, the four labels settle in this order.
        assertEquals(listOf("Safe", "Normal", "General", "Normal"), labels.map { text(result.findViewById(it)) })
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.result_dns_layout).visibility)

        result.findViewById<View>(R.id.speed_test_button).performClick()
        next(SpeedTestActivity::class.java)
        assertTrue(result.isFinishing)

        // With the default network inactive, a freshly built result screen shows "No network" on
        // all four labels after the same 8.5 seconds.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)
        val offline = open(NetworkResultActivity::class.java)
        Device.run(8500)
        assertEquals(List(4) { "No network" }, labels.map { text(offline.findViewById(it)) })
    }

    @Test
    fun mapShowsOwnAddressAndRefreshAsksForTheNodeOnlyWhenConnectedWithLocalAgent() {
        Device.startBackend()
        // Only the third constructor value changes between this config and the one below, and the
        // test expects that value to decide which address gets asked for.
        AppProcess.setAppConfig(Record(60, "test", 0, 30, "1", 30, 5))
        val map = open(MapActivity::class.java)
        val ip = map.findViewById<TextView>(R.id.click_ip)
        val web = shadowOf(map.findViewById<WebView>(R.id.map))
        // The address label fills once the backend answers, which may take up to 5 seconds.
        assertTrue(Device.runUntil(5000) { ip.text.isNotEmpty() })
        assertEquals("127.0.0.1", ip.text.toString()) // idle: empty ipAddress, the caller's own record
        assertEquals("North Holland , Amsterdam", text(map.findViewById(R.id.state)))
        assertEquals("52.3676 , 4.9041", text(map.findViewById(R.id.level)))
        assertEquals("https://www.google.com/maps/@52.3676,4.9041,11z", web.lastLoadedUrl)

        AppProcess.setVpnState(2) // connected, local agent: the selected node's address
        map.findViewById<View>(R.id.refresh).performClick()
        // After a refresh in the connected state, the label changes to the selected node's address
        // and the map moves to that node's place.
        assertTrue(Device.runUntil(5000) { ip.text.toString() == "198.51.100.12" })
        assertEquals("Tokyo , Tokyo", text(map.findViewById(R.id.state)))
        assertEquals("https://www.google.com/maps/@35.6762,139.6503,11z", web.lastLoadedUrl)

        AppProcess.setAppConfig(Record(60, "test", 1, 30, "1", 30, 5)) // connected, no local agent
        map.findViewById<View>(R.id.refresh).performClick()
        assertTrue(Device.runUntil(5000) { ip.text.toString() == "127.0.0.1" })
        // With the other config, a refresh goes back to the caller's own record and coordinates.
        assertEquals("https://www.google.com/maps/@52.3676,4.9041,11z", web.lastLoadedUrl)
    }

    @Test
    fun browserShortcutsAndSearchOpenTheWebView() {
        val browser = open(BrowserActivity::class.java)
        Device.run(200)
        val list = browser.findViewById<RecyclerView>(R.id.history_list)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i) as BrowserHistoryAdapter.ViewHolder
        // Four shortcut rows are preset, in this order, with the letter case kept.
        assertEquals(listOf("https://www.Twitter.com/", "https://www.facebook.com/", "https://www.YouTube.com/", "https://www.instagram.com/"),
            (0 until list.adapter!!.itemCount).map { row(it).urlText.text.toString() })

        // A click on the row's divider view opens the web screen with that row's address.
        row(2).dividerView.performClick()
        val bor = open(BorActivity::class.java, next(BorActivity::class.java))
        assertEquals("https://www.YouTube.com/", shadowOf(bor.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        val input = browser.findViewById<EditText>(R.id.search_input)
        input.setText("  cat food & more ")
        browser.findViewById<View>(R.id.search_button).performClick()
        // The query is trimmed and form-encoded before it is passed in the "url" extra: spaces
        // become "+" and "&" becomes "%26".
        assertEquals("https://www.google.com/search?q=cat+food+%26+more", next(BorActivity::class.java).getStringExtra("url"))
        // The search box is cleared after a search.
        assertEquals("", input.text.toString())
    }
}
