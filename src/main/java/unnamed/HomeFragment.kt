/*
 * Runs the home screen's connect flow. A tap checks VPN permission, fetches the node config for
 * the selected server, and starts OpenVPN with its clientBase. VpnStatus events then move
 * AppProcess's state from 3 to 2, or back to 1. That state number is the single source for the UI:
 * showState and showServer rebuild the labels from AppProcess on resume and after every change.
 * Connecting and disconnecting both end with an interstitial via InsertAdManager and then
 * SuccessReportActivity; failures open FailActivity instead. The VPN listener and the banner ad
 * live from onViewCreated to onDestroyView.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.brivovel.ambitious.GApplication
import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.f.bor.BrowserActivity
import com.brivovel.ambitious.ui.a.f.home.a.FailActivity
import com.brivovel.ambitious.ui.a.f.home.a.MapActivity
import com.brivovel.ambitious.ui.a.f.home.a.PermissionFailActivity
import com.brivovel.ambitious.ui.a.f.home.a.SpeedTestActivity
import com.brivovel.ambitious.ui.a.f.home.a.SuccessReportActivity
import com.brivovel.ambitious.ui.a.f.home.a.VpnServersActivity
import com.brivovel.ambitious.ui.httpretrofit.data.AdConnect
import com.brivovel.ambitious.ui.httpretrofit.data.ConnectedData
import com.brivovel.ambitious.ui.httpretrofit.data.Intel
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VpnStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.simple.eventbus.Subscriber

/**
 * Home tab: the selected server and the VPN state, the connect button, the entries to the server
 * list, browser, IP map and speed test, and the home native banner.
 * show tells whether the start interstitial was shown before home opened.
 */
class HomeFragment(private val show: Boolean = false) : EventBusFragment() {
    private var signButton: TextView? = null
    private var stateText: TextView? = null
    private var progress: ProgressBar? = null
    private var countryIcon: ImageView? = null
    private var serverText: TextView? = null
    private var pingText: TextView? = null
    private var ipText: TextView? = null
    private var adContainer: FrameLayout? = null
    /**
     * The banner currently shown. It is destroyed when a new one replaces it and when the view is
     * destroyed.
     */
    private var nativeAd: NativeAd? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Events are posted to the main looper, so onVpnState touches views and AppProcess on the main
     * thread whatever thread VpnStatus calls from.
     */
    private val vpnStateListener = VpnStatus.StateListener { state -> mainHandler.post { onVpnState(state) } }

    /**
     * Both launchers are property initializers, which meets the AndroidX rule that result
     * launchers are registered before the fragment is created. A declined system VPN prompt opens
     * PermissionFailActivity instead of connecting.
     */
    private val vpnPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) connect() else permissionFailed.launch(Intent(context, PermissionFailActivity::class.java))
    }

    /** Confirming on the permission failure screen asks for the permission again. */
    private val permissionFailed = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A confirmation goes back through requestConnect, so the system prompt appears again if
        // permission is still missing.
        if (it.resultCode == Activity.RESULT_OK) requestConnect()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.home_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        signButton = view.findViewById(R.id.sign_btn)
        stateText = view.findViewById(R.id.state_text)
        progress = view.findViewById(R.id.progress)
        countryIcon = view.findViewById(R.id.country_icon)
        serverText = view.findViewById(R.id.server)
        pingText = view.findViewById(R.id.ping)
        ipText = view.findViewById(R.id.ip)
        adContainer = view.findViewById(R.id.home_frameLayout)
        // The fragment itself is the click listener for all five views, and onClick tells them
        // apart by id.
        for (id in intArrayOf(R.id.sign_btn, R.id.server, R.id.home_browser, R.id.home_fragment_map, R.id.speed_test_btn)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
        // Paired with removeStateListener in onDestroyView, so events never reach views that no
        // longer exist.
        VpnStatus.addStateListener(vpnStateListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        VpnStatus.removeStateListener(vpnStateListener)
        nativeAd?.destroy()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume picks up a server choice or VPN change made while another
        // screen was in front.
        showServer()
        showState()
        refreshBannerOnResume()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // States 3 and 4 ignore taps, so tapping again while connecting cannot start a second
            // connect.
            R.id.sign_btn -> when (AppProcess.getVpnState()) {
                1 -> requestConnect()
                2 -> disconnect()
            }
            // The server list is blocked only while connecting. In state 2, a pick there
            // reconnects through onServerSelected.
            R.id.server -> if (AppProcess.getVpnState() == 3) {
                Toast.makeText(context, "Connecting,please try again later.", Toast.LENGTH_LONG).show()
            } else {
                startActivity(Intent(context, VpnServersActivity::class.java))
            }
            R.id.home_browser -> startActivity(Intent(context, BrowserActivity::class.java))
            R.id.home_fragment_map -> startActivity(Intent(context, MapActivity::class.java))
            R.id.speed_test_btn -> startActivity(Intent(context, SpeedTestActivity::class.java))
        }
    }

    /** A server picked in the server list; a running connection moves to it. */
    @Subscriber(tag = "position")
    fun onServerSelected(position: Int) {
        // The position is stored without a range check. showServer falls back to blanks if it is
        // past the end of the list.
        AppProcess.setServerIndex(position)
        showServer()
        if (AppProcess.getVpnState() == 2) {
            GApplication.instance.stopVpn()
            // connect() sets state 3 right away. The DISCONNECTED event from stopping the old
            // tunnel is posted to run later, so it lands in the state-3 branch of onVpnState,
            // which ignores it. If there is no selected server, connect returns and the state
            // stays 1.
            AppProcess.setVpnState(1)
            connect()
        }
    }

    /** Reloads the home native banner into its container. */
    fun refreshBannerOnResume() {
        // After the fragment is detached there is no activity, and no banner request is made.
        val activity = activity ?: return
        // The first argument tells the loader whether the VPN is connected.
        AdConnectionManager.loadNative(
            AppProcess.getVpnState() == 2, activity, AdPlacement.HOME_BANNER_NATIVE.getAdId(),
            object : AdsNativeCallback {
                override fun onAdLoaded(ad: NativeAd?) {
                    if (ad != null) {
                        adContainer?.visibility = View.VISIBLE
                        // The old ad is destroyed before the reference is replaced, so only one
                        // banner is held at a time.
                        nativeAd?.destroy()
                        nativeAd = ad
                        DeviceIdProvider.showNativeAd(false, activity, adContainer, ad)
                    } else {
                        // A null ad means none may be shown, so the empty slot is hidden rather
                        // than left blank.
                        adContainer?.visibility = View.GONE
                    }
                }

                // The fragment's view is null from onDestroyView on, so this reports false for a
                // result that arrives after the view is gone.
                override fun isActive(): Boolean = view != null
            })
    }

    /**
     * getOrNull gives null for a missing list and for an index out of range, for example index 5
     * with 3 servers.
     */
    private fun selectedServer(): Intel? = AppProcess.getIntelList()?.getOrNull(AppProcess.getCurrentIndex())

    @SuppressLint("SetTextI18n")
    private fun showServer() {
        val intel = selectedServer()
        serverText?.text = intel?.nodeTitle?.en
        // A ping of 42 shows as "42ms". With no server the label is cleared, because setting null
        // text shows nothing.
        pingText?.text = intel?.let { "${it.ping}ms" }
        ipText?.text = intel?.nodeIp
        // If no flag resource is found, the icon is left unchanged and keeps the previous server's
        // flag.
        ViewUtils.getFlagResource(intel?.simplicityDesignation)?.let { countryIcon?.setImageResource(it) }
    }

    private fun showState() {
        val state = AppProcess.getVpnState()
        // State 1 and any unknown number both show Disconnected.
        stateText?.text = when (state) {
            2 -> "Connected"
            3 -> "Connecting"
            4 -> "Disconnecting"
            else -> "Disconnected"
        }
        signButton?.text = if (state == 2) "Disconnect" else "Connect"
        progress?.visibility = if (state == 3) View.VISIBLE else View.GONE
    }

    private fun requestConnect() {
        // prepare returns an Intent when the user must still grant VPN consent, and null when
        // consent is already held.
        val permission = VpnService.prepare(requireContext())
        if (permission != null) vpnPermission.launch(permission) else connect()
    }

    /** Fetches the selected node's config from the server and starts the VPN with it. */
    @SuppressLint("CheckResult")
    private fun connect() {
        // With no selected server nothing changes: the state stays 1 and no request is sent.
        val intel = selectedServer() ?: return
        // State 3 is set before the request, so the button and the server list are locked while
        // the config is being fetched.
        AppProcess.setVpnState(3)
        showState()
        val params = hashMapOf<String, Any>(
            "applicationKey" to "YOUR_APP_ID",
            "settlement" to "0",
            "implementor" to (DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()),
            "panelPointId" to intel.evidenceId,
            "settlingtime" to System.currentTimeMillis().toString(),
            "nationality" to Locale.getDefault().country,
            "distributeType" to "gasrgsrgs"
        )
        ApiServiceProvider.getApiService().fetchConfig(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.condition == 200) {
                    AppProcess.setAdConnect(AdConnect(intel.nodeTitle.en, response.information.clientBase))
                    AppProcess.setConfigInfo(response.information)
                    // The state stays 3 here until VpnStatus reports CONNECTED or FAILED through
                    // onVpnState.
                    OpenVPNService.startVpn(GApplication.instance, response.information.clientBase)
                } else {
                    onConnectFailed()
                }
            }, { onConnectFailed() })
    }

    private fun onVpnState(state: String) {
        // Each event is read against the app's own state. In 3 only CONNECTED and FAILED count,
        // and in 2 only DISCONNECTED does. In 1 and 4 every event is ignored.
        when (AppProcess.getVpnState()) {
            3 -> when (state) {
                VpnStatus.CONNECTED -> onConnected()
                VpnStatus.FAILED -> onConnectFailed()
            }
            // A tunnel that drops while connected goes straight to state 1, without an
            // interstitial or a report.
            2 -> if (state == VpnStatus.DISCONNECTED) {
                AppProcess.setVpnState(1)
                showState()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun onConnected() {
        AppProcess.setVpnState(2)
        AppProcess.setConnectTime(System.currentTimeMillis())
        selectedServer()?.let {
            // Formatted with the device's default locale and time zone, in the yyyy-MM-dd HH:mm:ss
            // pattern.
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
            // The stored history is read, extended by one entry and written back whole, so the
            // order of entries is the order of connections.
            val history = GuardPrefs.getConnectedData(GApplication.instance) +
                ConnectedData(it.simplicityDesignation, it.nodeTitle.en, time, false)
            GuardPrefs.setConnectedData(history, GApplication.instance)
        }
        showState()
        showReport(true, AdPlacement.CONNECTED_INSERT)
    }

    private fun onConnectFailed() {
        // stopVpn runs on every failure path, including a config fetch that failed before any
        // tunnel was started.
        GApplication.instance.stopVpn()
        AppProcess.setVpnState(1)
        showState()
        // When the fragment is detached, the state is still reset but no fail screen opens.
        activity?.let { startActivity(Intent(it, FailActivity::class.java)) }
    }

    private fun disconnect() {
        AppProcess.setVpnState(4)
        showState()
        // The state is set to 1 right after stopVpn. The DISCONNECTED event posted later therefore
        // finds state 1 and is ignored, so the state-2 branch of onVpnState never runs twice.
        GApplication.instance.stopVpn()
        AppProcess.setVpnState(1)
        showState()
        showReport(false, AdPlacement.DISCONNECTED_INSERT)
    }

    /** The connect or disconnect interstitial, then the connection report. */
    private fun showReport(connected: Boolean, placement: AdPlacement) {
        // Without an activity, neither the interstitial nor the report is shown.
        val activity = activity ?: return
        InsertAdManager.showInsert(connected, activity, placement.getAdId(), object : NoOpHandler() {
            // The report opens from onFinish whatever its result value, and the connect extra
            // tells it which flow led here.
            override fun onFinish(result: Boolean) {
                activity.startActivity(Intent(activity, SuccessReportActivity::class.java).putExtra("connect", connected))
            }
        })
    }
}
