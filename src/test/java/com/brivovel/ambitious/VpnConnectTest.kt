/*
 * Tests of connecting and disconnecting from the home screen, built on helpers inherited from
 * HomeTestBase. They check the state number AppProcess holds, the node id last sent to the
 * backend, the labels on the home screen and which screen is started next. Tests that must prove
 * no node request went out read the size of backend.nodeRequests() first and compare it at the
 * end. The flow is driven by clicks and by results delivered to the home activity through its
 * shadow.
 */
package com.brivovel.ambitious

import android.app.Activity
import com.brivovel.ambitious.ui.a.f.home.a.FailActivity
import com.brivovel.ambitious.ui.a.f.home.a.PermissionFailActivity
import com.brivovel.ambitious.ui.a.f.home.a.SuccessReportActivity
import de.blinkt.openvpn.core.VpnStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import unnamed.AppProcess
import unnamed.GuardPrefs

@RunWith(RobolectricTestRunner::class)
class VpnConnectTest : HomeTestBase() {
    @Test
    fun connectReachesReportConnectedWithHistory() {
        val home = home()
        val report = connect(home)!!
        assertTrue(report.getBooleanExtra("connect", false))
        assertEquals("1001", lastNodeRequest())
        assertEquals(2, AppProcess.getVpnState())
        // The connect time must be set within the last 10 seconds.
        assertTrue(System.currentTimeMillis() - AppProcess.getConnectTime() in 0..10_000)
        // single() fails unless exactly one history entry was saved.
        val history = GuardPrefs.getConnectedData(app).single()
        assertEquals("United States - New York" to "us", history.name to history.simplicityDesignation)
        assertEquals("Connected", home.text(R.id.state_text))
        assertEquals("Disconnect", home.text(R.id.sign_btn))
    }

    @Test
    fun unreachableNodeReachesFailScreenInStateOne() {
        // With this index the request goes out for node "1005", and this test expects that node to
        // be unreachable.
        AppProcess.setServerIndex(2)
        val home = home()
        home.click(R.id.sign_btn)
        // The VPN permission is granted by delivering RESULT_OK for the permission request.
        shadowOf(home).receiveResult(permission, Activity.RESULT_OK, null)
        // Right after the grant the state is 3 and the label reads "Connecting". Once FailActivity
        // has started, the state drops to 1, the label reads "Disconnected" and no history is
        // kept.
        assertEquals(3, AppProcess.getVpnState())
        assertEquals("Connecting", home.text(R.id.state_text))
        assertNotNull(started(FailActivity::class.java))
        assertEquals("1005", lastNodeRequest())
        assertEquals(VpnStatus.FAILED, vpnStates.last())
        assertEquals(1, AppProcess.getVpnState())
        assertEquals("Disconnected", home.text(R.id.state_text))
        assertTrue(GuardPrefs.getConnectedData(app).isEmpty())
    }

    @Test
    fun refusedPermissionAsksAgainOnlyAfterConfirm() {
        val requests = backend.nodeRequests().size
        val home = home()
        home.click(R.id.sign_btn)
        shadowOf(home).receiveResult(permission, Activity.RESULT_CANCELED, null)
        val first = started(PermissionFailActivity::class.java)!!
        val confirm = open(PermissionFailActivity::class.java, first)
        // Confirming sets RESULT_OK. Delivering that result back to the home screen makes it ask
        // for the permission again within 500 ms.
        confirm.click(R.id.confirm_button)
        assertTrue(confirm.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).resultCode)
        shadowOf(home).receiveResult(first, Activity.RESULT_OK, null)
        assertNotNull(startedWhere(500) { it.action == permission.action })

        shadowOf(home).receiveResult(permission, Activity.RESULT_CANCELED, null)
        val second = started(PermissionFailActivity::class.java)!!
        val close = open(PermissionFailActivity::class.java, second)
        // "Close forever" sets RESULT_CANCELED. After that result nothing is started, the state
        // stays at 1 and no node request is made.
        close.click(R.id.close_forever)
        assertTrue(close.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(close).resultCode)
        shadowOf(home).receiveResult(second, Activity.RESULT_CANCELED, null)
        Device.run(500)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(1, AppProcess.getVpnState())
        assertEquals(requests, backend.nodeRequests().size)
    }

    @Test
    fun disconnectReachesReportDisconnectedAndStopsVpn() {
        val home = home()
        connect(home)!!
        home.click(R.id.sign_btn)
        val report = started(SuccessReportActivity::class.java)!!
        assertFalse(report.getBooleanExtra("connect", true))
        assertEquals(1, AppProcess.getVpnState())
        assertEquals("Disconnected", home.text(R.id.state_text))
        // Stopping the VPN can take a while, so the test waits up to 20 seconds for the
        // DISCONNECTED status.
        assertTrue(Device.runUntil(20_000) { vpnStates.last() == VpnStatus.DISCONNECTED })
    }

    @Test
    fun buttonDoesNothingWhileConnectingOrStoppingAndServersWaitForConnecting() {
        val requests = backend.nodeRequests().size
        val home = home()
        // In states 3 and 4 the main button starts nothing and leaves the state unchanged.
        for (state in intArrayOf(3, 4)) {
            AppProcess.setVpnState(state)
            home.click(R.id.sign_btn)
            Device.run(500)
            assertNull(shadowOf(app).nextStartedActivity)
            assertEquals(state, AppProcess.getVpnState())
        }
        assertEquals(requests, backend.nodeRequests().size)
        AppProcess.setVpnState(3)
        // The server picker is blocked in state 3 and only shows a toast.
        home.click(R.id.server)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("Connecting,please try again later.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun grantedPermissionConnectsAtOnceAndUnknownNodeFails() {
        // A null prepare result means VpnService.prepare reports the permission as already
        // granted, so no permission screen appears and the connection starts at once.
        ShadowVpnService.setPrepareResult(null)
        AppProcess.setServerList(listOf(server(9999, "fr", "Nowhere", 99)))
        val home = home()
        home.click(R.id.sign_btn)
        Device.runUntil(20_000) { shadowOf(app).peekNextStartedActivity() != null }
        // Drains every recorded start to prove that FailActivity was the only screen opened.
        val all = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(listOf(FailActivity::class.java.name), all.map { it.component?.className })
        assertEquals("9999", lastNodeRequest())
        // No VPN status was ever reported, because the unknown node returned no config.
        assertTrue(vpnStates.isEmpty())
        assertEquals(1, AppProcess.getVpnState())
    }
}
