/*
 * Shows a two-column grid of servers, filled from AppProcess's cached list or, if nothing is
 * cached, from a request made three seconds after the screen opens. fetchServers gives each entry
 * a random ping, stores the list in AppProcess, sorts it by ping when asked, and hands it to
 * ServerListAdapter. The loading dialog is dismissed after a success or an error. Tapping a server
 * posts its position on the EventBus under the tag "position", opens HomeIndexActivity with "yes"
 * set and closes this screen, going through an interstitial first when AppProcess.getVpnState() is
 * 2. Back, by key or by button, leaves through an interstitial.
 */
package com.brivovel.ambitious.ui.a.f.home.a

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivovel.ambitious.GApplication
import com.brivovel.ambitious.R
import com.brivovel.ambitious.ui.a.GuardActivity
import com.brivovel.ambitious.ui.a.HomeIndexActivity
import com.brivovel.ambitious.ui.httpretrofit.data.Intel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.Comparator
import java.util.HashMap
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.simple.eventbus.EventBus
import unnamed.ApiServiceProvider
import unnamed.AdPlacement
import unnamed.AppProcess
import unnamed.ConfirmDialog
import unnamed.DeviceIdProvider
import unnamed.InsertAdManager
import unnamed.LoadingDialog
import unnamed.NoOpHandler
import unnamed.ServerListAdapter

class VpnServersActivity : GuardActivity() {

    private var recyclerView: RecyclerView? = null
    private var loadingDialog: LoadingDialog? = null
    private var backButton: ImageView?= null
    private var serverButtonOne: ImageView?= null
    private var serverButtonTwo: ImageView?= null
    private var serverAdapter: ServerListAdapter? = null
    /**
     * Read from the "server" intent extra in onCreate; when true, the screen starts a reload right
     * away through showVpnLoad.
     */
    private var autoLoad : Boolean = false;
    /** The delayed fetches and the list request end with this screen. */
    private val scope = MainScope()
    /**
     * Holds only the latest request started by fetchServers, which onDestroy disposes.
     */
    private var serverRequest: Disposable? = null

    @SuppressLint("NotifyDataSetChanged")
    fun selectServer(position: Int) {
        serverAdapter?.notifyDataSetChanged()
        EventBus.getDefault().post(position, "position")
        val intent = Intent(this, HomeIndexActivity::class.java)
        intent.putExtra("yes", true)
        startActivity(intent)
        finishActivity()
    }

    /**
     * onFinish finishes the screen whatever successLoad is, so the user leaves even when no ad
     * loads.
     */
    fun exitWithAd() {
        InsertAdManager.showInsert(
            false,
            this,
            AdPlacement.BACK_HOME_INSERT.getAdId(),
            object : NoOpHandler() {
                override fun onFinish(successLoad: Boolean) {
                    finishActivity()
                }
            }
        )
    }

    /**
     * Does nothing when load is false. Otherwise it shows the loading dialog and calls
     * fetchServers(false) after 3000 ms on the main thread, so a reloaded list keeps the order the
     * reply gave rather than ping order.
     */
    fun showVpnLoad(load: Boolean) {
        if (load){
            // When AppProcess.getVpnState() is 2, the list is reloaded only after the user confirms, and
            // stopVpn runs before the loading dialog and the delayed fetch.
            if (AppProcess.getVpnState() == 2) {
                val confirmDialog = ConfirmDialog(this)
                confirmDialog.setOnConfirmListener {
                    GApplication.instance.stopVpn()
                    loadingDialog?.show()
                    scope.launch {
                        withContext(Dispatchers.Main) {
                            delay(3000)
                            fetchServers(false)
                        }
                    }
                }
                confirmDialog.show()
            } else {
                loadingDialog?.show()
                scope.launch {
                    withContext(Dispatchers.Main) {
                        delay(3000)
                        fetchServers(false)
                    }
                }
            }
        }

    }

    @SuppressLint("CheckResult")
    fun fetchServers(isPing: Boolean) {
        val property = HashMap<String, Any>()
        property["softwareKey"] = "YOUR_SOFTWARE_KEY"
        // Falls back to the Android ID when getDeviceId() returns null.
        property["prepareId"] = DeviceIdProvider.getDeviceId() ?: DeviceIdProvider.getAndroidId()
        property["language"] = "en"
        property["teamType"] = "frgjmer"
        serverRequest = ApiServiceProvider.getApiService().fetchServers(property)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if (data.ship == 200) {
                    // These pings are drawn afresh on each fetch, not measured, so a ping-sorted
                    // order changes between fetches. Every "us" entry (at most 150) still sorts
                    // before or level with the others (at least 150).
                    for (i in 0 until data.intel.size) {
                        if (data.intel[i].simplicityDesignation == "us") {
                            // 生成100到150之间的随机数
                            data.intel[i].ping = Random().nextInt(51) + 100
                        } else {
                            // 生成150到350之间的随机数
                            data.intel[i].ping = Random().nextInt(201) + 150
                        }
                    }
                    // The same list is stored here and then sorted in place below when isPing is
                    // set, so AppProcess.getIntelList() ends up in ping order as well.
                    AppProcess.setServerList(data.intel)
                    // 更新服务器列表
                    if (isPing) {
                        // Ascending by ping: for example, pings 210, 120 and 150 sort to 120, 150,
                        // 210.
                        Collections.sort(data.intel, object : Comparator<Intel?> {
                            override fun compare(a: Intel?, b: Intel?): Int {
                                return a?.ping!!.compareTo(b?.ping!!)
                            }
                        })
                    }
                    // The adapter gets the same list object that AppProcess now holds.
                    serverAdapter?.setItems(data.intel)
                }
                loadingDialog?.dismiss()

            }, { throwable ->
                throwable.printStackTrace()
                loadingDialog?.dismiss()
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpn_servers)
        autoLoad = intent.getBooleanExtra("server",false);
        backButton = findViewById<ImageView>(R.id.iv_back)
        serverButtonOne = findViewById<ImageView>(R.id.iv_server_from_one)
        serverButtonTwo = findViewById<ImageView>(R.id.iv_server_from_two)
        recyclerView = findViewById<RecyclerView>(R.id.recycleView)
        loadingDialog = LoadingDialog(this)
        // 顯示 loading 並延遲取得資料
        showVpnLoad(autoLoad)
        // A list cached by an earlier fetch is shown at once; a fetch is scheduled only when
        // nothing is cached.
        var data = AppProcess.getIntelList()
        if (data == null) {
            loadingDialog?.show()
            // 等待 3 秒再抓 VPN 清單
             scope.launch {
                 withContext(Dispatchers.Main) {
                     delay(3000)
                     fetchServers(false)
                 }
            }
        }

        // 設定 GridLayoutManager
        val layoutManager = GridLayoutManager(this, 2).apply {
            orientation = GridLayoutManager.VERTICAL
        }
        recyclerView?.layoutManager = layoutManager
        // data may still be null here; the delayed fetch later fills the adapter through setItems.
        serverAdapter = ServerListAdapter(this, data)
        recyclerView?.adapter = serverAdapter
        // 註冊點擊事件
        serverAdapter?.setOnItemClickListener { intel, position ->
            if (AppProcess.getVpnState() == 2) {
                // While state is 2, the selection is applied only after the interstitial closes,
                // whether or not the ad loaded, and AppProcess.getCurrentIndex() is left unchanged.
                InsertAdManager.showInsert(
                    false,
                    this,
                    AdPlacement.BACK_HOME_INSERT.getAdId(),
                    object : NoOpHandler() {
                        override fun onFinish(successLoad: Boolean) {
                            selectServer(position)
                        }
                    }
                )
            } else {
                if (AppProcess.getVpnState() != 2) {
                    // Only this branch stores the tapped position in AppProcess, and it does so
                    // before selectServer posts the position on the EventBus.
                    AppProcess.setServerIndex(position)
                }
                selectServer(position)
            }
        }
        // The activity itself receives clicks from all three image buttons, through onClick below.
        backButton?.setOnClickListener(this)
        serverButtonOne?.setOnClickListener(this)
        serverButtonTwo?.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
        // Cancelling the scope stops a pending 3000 ms delay, so fetchServers never runs after
        // destroy. Disposing the request keeps a late reply from touching the adapter or the
        // dialog.
        scope.cancel()
        serverRequest?.dispose()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                exitWithAd()
                return true
            }
        }
        // Only other keys reach super; exitWithAd alone handles back.
        return super.onKeyDown(keyCode, event)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both server buttons build a fresh LoadingDialog, which becomes the one that
            // showVpnLoad shows and fetchServers dismisses. They then force a reload, which asks
            // for confirmation first when the state is 2.
            R.id.iv_server_from_one,R.id.iv_server_from_two -> {
                loadingDialog = LoadingDialog(this)
                showVpnLoad(true);
            }
            R.id.iv_back -> {
                exitWithAd()
            }
        }
    }
}
