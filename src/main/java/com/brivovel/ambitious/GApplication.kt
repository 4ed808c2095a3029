/*
 * Application class that keeps a process-wide instance, a list of open activities and a binding to
 * OpenVPNService, and reacts when the app moves between foreground and background. onCreate stores
 * the instance, creates notification channels, binds the service and registers lifecycle
 * callbacks. A started-activity counter drives both transitions: reaching 1 may open
 * GuardHotActivity for an ad, and reaching 0 closes ad activities and, for VPN states 3 or 4,
 * stops the VPN.
 */
package com.brivovel.ambitious

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.IBinder

import com.brivovel.ambitious.ui.a.GuardHotActivity

import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.StatusListener
import de.blinkt.openvpn.core.VpnStatus

import kotlin.properties.Delegates

import unnamed.AdConnectionManager
import unnamed.AdLogger
import unnamed.AdPlacement
import unnamed.AdsManager
import unnamed.AppInitializer
import unnamed.AppProcess
import unnamed.DeviceIdProvider
import unnamed.GuardPrefs
import unnamed.InsertAdManager

class GApplication : Application() {
    
    /**
     * Counts started minus stopped activities; for example, start A (1), start B (2), stop A (1),
     * stop B (0) runs the background branch on the last stop.
     */
    private var activityCount = 0
    /**
     * Set to true when the counter reaches 0; this class never sets it back to false.
     */
    var inBackground = false
    /**
     * Set only when backgrounding stops a VPN in state 3 or 4; this class never clears it.
     */
    var reconnectPending = false
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private var vpnService: IOpenVPNServiceInternal? = null
    
    /**
     * Filled by addActivity without duplicates; entries stay until removeActivity or
     * closeAdActivities drops them.
     */
    private val activities = mutableListOf<Activity>()
    
    private val vpnConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            vpnService = IOpenVPNServiceInternal.Stub.asInterface(service)
        }
        
        override fun onServiceDisconnected(name: ComponentName?) {
            vpnService = null
        }
    }
    
    fun addActivity(activity: Activity) {
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
    }
    
    fun removeActivity(activity: Activity) {
        if (activities.contains(activity)) {
            activities.remove(activity)
        }
    }
    
    /**
     * Finishes and unregisters each tracked activity whose local class name contains "AdActivity";
     * iter.remove() is used because removing from the list inside the loop would throw
     * ConcurrentModificationException.
     */
    fun closeAdActivities() {
        val iter = activities.iterator()
        while (iter.hasNext()) {
            val activity = iter.next()
            val name = activity.localClassName
            if (name.contains("AdActivity")) {
                AdLogger.log("关闭插页广告")
                activity.finish()
                iter.remove()
            }
        }
    }
    
    fun stopVpn() {
        // The profile is marked disconnected even when no service is bound yet.
        ProfileManager.setConntectedVpnProfileDisconnected(instance)
        // The remote call is made only while the service is bound. Any exception is passed to
        // VpnStatus.logException instead of being thrown to the caller.
        vpnService?.let { service ->
            try {
                service.stopVPN(false)
            } catch (e: Exception) {
                VpnStatus.logException(e)
            }
        }
    }
    
    override fun onCreate() {
        super.onCreate()
        // Must come first, because reading the notNull delegate before this assignment throws
        // IllegalStateException.
        instance = this
        GuardPrefs.getPreferences(this)
        AppInitializer.init(this)
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels()
        }
        
        val serviceIntent = Intent(this, OpenVPNService::class.java)
        serviceIntent.action = "de.blinkt.openvpn.START_SERVICE"
        // The binding completes asynchronously, so stopVpn calls made before onServiceConnected
        // skip the remote stop.
        bindService(serviceIntent, vpnConnection, Context.BIND_AUTO_CREATE)
        
        StatusListener().init(this)
        
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            
            override fun onActivityDestroyed(activity: Activity) {
                val name = activity.localClassName
                // Destroying a HomeIndex screen stops the VPN unless its state is already 1,
                // clears ad connections and cached inserts, and resets the state to 1.
                if (name.contains("HomeIndex")) {
                    if (AppProcess.getVpnState() != 1) {
                        stopVpn()
                    }
                    AdConnectionManager.clearConnections()
                    InsertAdManager.clearCache()
                    AppProcess.setVpnState(1)
                }
            }
            
            override fun onActivityPaused(activity: Activity) {}
            
            override fun onActivityResumed(activity: Activity) {}
            
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            
            override fun onActivityStarted(activity: Activity) {
                activityCount++
                // App came back to the foreground: show the hot-start ad unless skipped once
                if (activityCount == 1) {
                    // The skip flag suppresses one hot-start ad and is then cleared, so the next
                    // return can show one.
                    if (DeviceIdProvider.isSkipHotAd()) {
                        DeviceIdProvider.setSkipHotAd(false)
                    } else {
                        // The ad screen needs all three: the starting activity is not
                        // GuardServerIndex, the HOT_INSERT placement may show ads, and
                        // GuardPrefs.isFirst is true.
                        if (!activity.localClassName.contains("GuardServerIndex") && 
                            AdsManager.canShowAds(AdPlacement.HOT_INSERT.getAdId()) &&
                            GuardPrefs.isFirst(activity)) {
                            activity.startActivity(Intent(activity, GuardHotActivity::class.java))
                        }
                    }
                }
            }
            
            override fun onActivityStopped(activity: Activity) {
                activityCount--
                if (activityCount == 0) {
                    inBackground = true
                    closeAdActivities()
                    
                    // The hot-start screen is finished rather than kept when the app is left from
                    // it.
                    if (activity.localClassName.contains("GuardHot")) {
                        activity.finish()
                    }
                    
                    // Only states 3 and 4 trigger the stop; the state is then reset to 1.
                    if (AppProcess.getVpnState() == 3 || AppProcess.getVpnState() == 4) {
                        reconnectPending = true
                        stopVpn()
                        AppProcess.setVpnState(1)
                    }
                }
            }
        })
    }
    
    fun onAdClicked() {
        AdLogger.log("点击插页广告")
    }
    
    /**
     * Registers three channels: openvpn_bg at minimum importance with no lights, openvpn_newstat
     * at low importance with a blue light, and openvpn_userreq at high importance with vibration;
     * recreating an existing id updates it instead of duplicating it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannels() {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val bgChannel = NotificationChannel(
            "openvpn_bg",
            getString(R.string.channel_name_background),
            NotificationManager.IMPORTANCE_MIN
        )
        bgChannel.description = getString(R.string.notifchannel_background)
        bgChannel.setLightColor(Color.DKGRAY)
        bgChannel.enableLights(false)
        nm.createNotificationChannel(bgChannel)
        
        val statusChannel = NotificationChannel(
            "openvpn_newstat",
            getString(R.string.channel_name_status),
            NotificationManager.IMPORTANCE_LOW
        )
        statusChannel.description = getString(R.string.notifchannel_status)
        statusChannel.setLightColor(Color.BLUE)
        statusChannel.enableLights(true)
        nm.createNotificationChannel(statusChannel)
        
        val userChannel = NotificationChannel(
            "openvpn_userreq",
            getString(R.string.channel_name_userreq),
            NotificationManager.IMPORTANCE_HIGH
        )
        userChannel.description = getString(R.string.notifchannel_userreq)
        userChannel.setLightColor(Color.CYAN)
        userChannel.enableVibration(true)
        nm.createNotificationChannel(userChannel)
    }
    
    companion object {
        var instance: GApplication by Delegates.notNull()
    }
}
