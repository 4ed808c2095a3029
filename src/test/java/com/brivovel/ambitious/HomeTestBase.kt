/*
 * Provides the shared fixture for home and server-list tests. Before each test it stops any
 * leftover VPN and resets AppProcess to disconnected with three servers, index 0 and no ads. It
 * also makes VpnService preparation return a fixed permission intent and starts recording VPN
 * states. After each test it tears down every activity built here in reverse order, stops the VPN
 * again and drops the listener. Helpers wrap clicks, text reads, back presses, waiting for started
 * intents, and the connect flow that the subclasses chain together.
 */
package com.brivovel.ambitious

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.brivovel.ambitious.ui.a.HomeIndexActivity
import com.brivovel.ambitious.ui.a.f.home.a.SuccessReportActivity
import com.brivovel.ambitious.ui.httpretrofit.data.Intel
import com.brivovel.ambitious.ui.httpretrofit.data.NodeTitle
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VpnStatus
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVpnService
import unnamed.AppProcess

/**
 * Home and VPN tests: the backend's servers (1005 on a closed port) selected in AppProcess, no ads
 * (so interstitials finish at once), the VPN permission dialog as the system's; every screen opened
 * is closed after the test, as the event bus and VPN listeners outlive it.
 */
abstract class HomeTestBase {
    protected val app = RuntimeEnvironment.getApplication()
    protected val backend = Device.startBackend()
    /**
     * connect() later answers this same intent object through receiveResult, so the app sees its
     * permission request granted.
     */
    protected val permission = Intent("android.net.VpnService.PREPARE")
    /**
     * This list accepts concurrent writes, because VPN states are reported while the test thread
     * is reading them.
     */
    protected val vpnStates = CopyOnWriteArrayList<String>()
    private val stateListener = VpnStatus.StateListener { vpnStates += it }
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUpHome() {
        stopVpn()
        AppProcess.setVpnState(1)
        AppProcess.setServerList(servers())
        AppProcess.setServerIndex(0)
        AppProcess.saveAdsList(emptyList())
        ShadowVpnService.setPrepareResult(permission)
        VpnStatus.addStateListener(stateListener)
    }

    @After
    fun closeAll() {
        // The newest screen sits on top, so it is destroyed first. runCatching keeps one screen
        // that fails to close, such as one already destroyed, from skipping the rest.
        opened.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        stopVpn()
        VpnStatus.removeStateListener(stateListener)
    }

    /** Stops the VPN and waits for its connection thread to report its end, so no test sees another's. */
    private fun stopVpn() {
        OpenVPNService.stopVpn()
        // Polls for up to 20 s until no live thread is named vpn-connection.
        Device.runUntil(20_000) { Thread.getAllStackTraces().keys.none { it.name == "vpn-connection" } }
    }

    private fun servers() = listOf(
        server(1001, "us", "United States - New York", 120),
        server(1002, "jp", "Japan - Tokyo", 180),
        server(1005, "gb", "United Kingdom - London (offline)", 300),
    )

    protected fun server(id: Long, code: String, name: String, ping: Int) =
        Intel(emptyList(), "node-$code-$id", id, 0, "198.51.100.${id - 990}", NodeTitle(name), code, ping)

    protected fun <T : Activity> build(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }

    protected fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = build(type, intent).get()

    protected fun home(): HomeIndexActivity = open(HomeIndexActivity::class.java)

    protected fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    protected fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    protected fun Activity.back() {
        // Both events are sent, because Android acts on a back key at its key-up after tracking
        // the matching key-down.
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** The screen of this type the app starts within the time; everything started till then is taken. */
    protected fun started(type: Class<out Activity>, millis: Long = 40_000) = startedWhere(millis) { it.component?.className == type.name }

    protected fun startedWhere(millis: Long, match: (Intent) -> Boolean): Intent? {
        var found: Intent? = null
        Device.runUntil(millis) {
            // Every started intent is drained on each poll. Intents that don't match are dropped,
            // so a later started() call will not see them.
            found = generateSequence { shadowOf(app).nextStartedActivity }.toList().firstOrNull(match)
            found != null
        }
        return found
    }

    /** Taps connect on home and allows the VPN permission; the report screen's intent. */
    protected fun connect(home: Activity): Intent? {
        home.click(R.id.sign_btn)
        // Delivers RESULT_OK for the permission intent, as if the user had allowed the system
        // dialog.
        shadowOf(home).receiveResult(permission, Activity.RESULT_OK, null)
        return started(SuccessReportActivity::class.java)
    }

    /**
     * Uses the string form up to its first dot, so a parsed number such as 1002.0 reads as "1002".
     */
    protected fun lastNodeRequest() = backend.nodeRequests().last()["panelPointId"].toString().substringBefore('.')
}
