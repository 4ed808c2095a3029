/*
 * Holds session state as plain fields behind getters and setters. Nothing here is saved, so every
 * value goes back to its default when the process restarts. HomeFragment writes the VPN state,
 * server index, node config and connect time as the user connects, and AppBootstrapper stores the
 * polled app config and ads list. InsertAd reads the server list, index and node config for its
 * reports. The fields are not synchronized, and every writer shown runs on the main thread.
 */
package unnamed

import com.brivovel.ambitious.ui.httpretrofit.data.AdConnect
import com.brivovel.ambitious.ui.httpretrofit.data.Information
import com.brivovel.ambitious.ui.httpretrofit.data.Intel
import com.brivovel.ambitious.ui.httpretrofit.data.IntelAds
import com.brivovel.ambitious.ui.httpretrofit.data.Record

/**
 * State of this app process, kept in memory: the VPN state (1 idle, 2 connected, 3 connecting,
 * 4 stopping), the server list and the selected server, its node config, the app config and the
 * ads list from the server.
 */
object AppProcess {
    /**
     * Starts at 1, so a fresh process shows Disconnected and the connect button calls
     * requestConnect.
     */
    private var vpnState = 1
    private var intelList: List<Intel>? = null
    /**
     * Not checked against intelList. HomeFragment reads it with getOrNull, so an index past the
     * end simply shows no server.
     */
    private var currentIndex = 0
    /**
     * Null until the first setLastRefreshTime call.
     */
    private var lastRefreshTime: Long? = null
    /**
     * The node config from the last successful fetchConfig. InsertAd reads its clientBase and
     * machineId for reports.
     */
    private var information: Information? = null
    private var adConnect: AdConnect? = null
    private var record: Record? = null
    private var token: String? = null
    private var adShowing = false
    private var connectTime = 0L

    /**
     * Replaced as a whole list by saveAdsList and starts empty, so readers never see null.
     */
    var adsList: List<IntelAds> = emptyList()
        private set

    fun getVpnState(): Int = vpnState

    fun setVpnState(state: Int) {
        vpnState = state
    }

    fun getIntelList(): List<Intel>? = intelList

    fun setServerList(list: List<Intel>) {
        intelList = list
    }

    fun getCurrentIndex(): Int = currentIndex

    fun setServerIndex(index: Int) {
        currentIndex = index
    }

    fun getLastRefreshTime(): Long? = lastRefreshTime

    fun setLastRefreshTime(time: Long) {
        lastRefreshTime = time
    }

    fun getInformation(): Information? = information

    fun setConfigInfo(info: Information) {
        information = info
    }

    fun setAdConnect(connect: AdConnect) {
        adConnect = connect
    }

    fun currentRecord(): Record? = record

    fun setAppConfig(config: Record) {
        record = config
    }

    fun saveAdsList(list: List<IntelAds>) {
        adsList = list
    }

    fun setToken(value: String) {
        token = value
    }

    fun isAdShowing(): Boolean = adShowing

    fun setAdShowing(showing: Boolean) {
        adShowing = showing
    }

    /**
     * Set to the connect moment in milliseconds by HomeFragment.onConnected, and 0 before any
     * connection in this process.
     */
    fun getConnectTime(): Long = connectTime

    fun setConnectTime(time: Long) {
        connectTime = time
    }
}
