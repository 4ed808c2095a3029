/*
 * Tests the server list opened from home's server label. It covers picking a server while
 * disconnected or connected, and refreshing the list with and without a connection, through its
 * confirm dialog, and when the request is refused. Setup comes from HomeTestBase, with three
 * cached servers, while the backend answers a refresh with five. connect() grants the VPN
 * permission and waits for the report screen, after which the VPN states and AppProcess are
 * checked.
 */
package com.brivovel.ambitious

import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brivovel.ambitious.ui.a.HomeIndexActivity
import com.brivovel.ambitious.ui.a.f.home.a.SuccessReportActivity
import com.brivovel.ambitious.ui.a.f.home.a.VpnServersActivity
import de.blinkt.openvpn.core.VpnStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import unnamed.AppProcess
import unnamed.ConfirmDialog

@RunWith(RobolectricTestRunner::class)
class ServerListTest : HomeTestBase() {
    private fun serverList(home: HomeIndexActivity): VpnServersActivity {
        // Clicking the label starts VpnServersActivity. That intent is taken and built through
        // open, so the list is closed after the test.
        home.click(R.id.server)
        return open(VpnServersActivity::class.java, started(VpnServersActivity::class.java)!!)
    }

    private fun VpnServersActivity.row(position: Int): View =
        findViewById<RecyclerView>(R.id.recycleView).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun pickingServerSwitchesHomeToIt() {
        val requests = backend.nodeRequests().size
        val home = home()
        val list = serverList(home)
        // servers_choose is visible only on the current server's row.
        val marks = { (0..2).map { list.row(it).findViewById<View>(R.id.servers_choose).visibility } }
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), marks())
        // Picking Tokyo while disconnected moves the mark and sets index 1. Home then shows the
        // name and the ping with "ms". The list finishes and home is restarted with "yes", all
        // without a node request.
        list.row(1).performClick()
        Device.run(100)
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), marks())
        assertEquals(1, AppProcess.getCurrentIndex())
        assertEquals("Japan - Tokyo", home.text(R.id.server))
        assertEquals("180ms", home.text(R.id.ping))
        assertTrue(list.isFinishing)
        assertTrue(started(HomeIndexActivity::class.java)!!.getBooleanExtra("yes", false))
        assertEquals(requests, backend.nodeRequests().size)
    }

    @Test
    fun pickingServerWhileConnectedReconnectsToIt() {
        val home = home()
        connect(home)!!
        // Picking while connected reconnects. It starts a new report screen, requests node 1002
        // and leaves state 2, and CONNECTED is reported a second time.
        serverList(home).row(1).performClick()
        assertNotNull(started(SuccessReportActivity::class.java))
        assertEquals("1002", lastNodeRequest())
        assertEquals(1, AppProcess.getCurrentIndex())
        assertEquals(2, AppProcess.getVpnState())
        assertEquals("Japan - Tokyo", home.text(R.id.server))
        assertEquals(2, vpnStates.count { it == VpnStatus.CONNECTED })
        // The disconnect of the first connection may arrive later, so it gets up to 20 s.
        assertTrue(Device.runUntil(20_000) { VpnStatus.DISCONNECTED in vpnStates }) // the first connection
    }

    @Test
    fun refreshWhileConnectedAsksThenStopsVpnAndReloads() {
        val home = home()
        connect(home)!!
        val cached = AppProcess.getIntelList()
        val list = serverList(home)
        // While connected, this refresh asks first. Confirming closes the dialog, stops the VPN,
        // returns state to 1 with "Disconnected" on home, then loads five servers into both
        // AppProcess and the adapter.
        list.click(R.id.iv_server_from_one)
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(Device.runUntil(20_000) { vpnStates.last() == VpnStatus.DISCONNECTED })
        assertTrue(Device.runUntil(2_000) { AppProcess.getVpnState() == 1 })
        assertEquals("Disconnected", home.text(R.id.state_text))
        // Compares identity, so any newly stored list object ends the wait.
        assertTrue(Device.runUntil(30_000) { AppProcess.getIntelList() !== cached })
        assertEquals(5, AppProcess.getIntelList()!!.size)
        assertEquals(5, list.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount)
    }

    @Test
    fun refusedListClosesTheLoadingDialogAndKeepsTheCachedOne() {
        val list = serverList(home())
        val cached = AppProcess.getIntelList()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "") // refused: no device id
        list.click(R.id.iv_server_from_two)
        // The loading dialog must close even though the backend refuses the request. The cached
        // list stays the very same instance.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        assertTrue(Device.runUntil(20_000) { !loading.isShowing })
        assertSame(cached, AppProcess.getIntelList())
    }

    @Test
    fun refreshAsksOnlyWhenConnectedAndCancelKeepsAll() {
        val home = home()
        val cached = AppProcess.getIntelList()
        val list = serverList(home)
        list.click(R.id.iv_server_from_two)
        // While disconnected, no confirm dialog opens, and the refresh runs at once.
        assertFalse(ShadowDialog.getLatestDialog() is ConfirmDialog)
        assertTrue(Device.runUntil(30_000) { AppProcess.getIntelList() !== cached })

        connect(home)!!
        val connected = AppProcess.getIntelList()
        list.click(R.id.iv_server_from_one)
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        // Cancel leaves everything as it was. Five seconds later the same list, the connection and
        // state 2 are all still in place.
        dialog.findViewById<View>(R.id.btnCancel).performClick()
        assertFalse(dialog.isShowing)
        Device.run(5_000)
        assertSame(connected, AppProcess.getIntelList())
        assertEquals(VpnStatus.CONNECTED, vpnStates.last())
        assertEquals(2, AppProcess.getVpnState())
    }
}
