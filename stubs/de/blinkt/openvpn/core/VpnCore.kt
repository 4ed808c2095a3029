// Stand-in for the OpenVPN core (de.blinkt.openvpn), which can't be had here: no real tunnel. It
// takes a node's config text, opens a TCP connection to its "remote HOST PORT", reports
// connecting, then connected or failed to its listeners, counts the bytes that cross that
// connection for the byte-count listeners, and stops on request. Names are the ones the app calls.
package de.blinkt.openvpn.core

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Binder
import android.os.IBinder
import android.util.Log
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

object VpnStatus {
    const val CONNECTING = "CONNECTING"
    const val CONNECTED = "CONNECTED"
    const val FAILED = "FAILED"
    const val DISCONNECTED = "DISCONNECTED"

    interface ByteCountListener {
        fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long)
    }

    fun interface StateListener {
        fun updateState(state: String)
    }

    private val byteCountListeners = CopyOnWriteArrayList<ByteCountListener>()
    private val stateListeners = CopyOnWriteArrayList<StateListener>()

    @JvmStatic
    fun addByteCountListener(listener: ByteCountListener) {
        // A new listener hears nothing until the next count, where the OpenVPN core's version at
        // once sends it the last counts.
        byteCountListeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeByteCountListener(listener: ByteCountListener) {
        byteCountListeners.remove(listener)
    }

    @JvmStatic
    fun addStateListener(listener: StateListener) {
        // A new listener hears nothing until the next change, unlike the OpenVPN core, which at
        // once passes it the last state.
        stateListeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeStateListener(listener: StateListener) {
        stateListeners.remove(listener)
    }

    /** Logs an exception of the VPN core. */
    @JvmStatic
    fun logException(e: Exception) {
        Log.w("OpenVPN", e)
    }

    internal fun updateState(state: String) {
        stateListeners.forEach { it.updateState(state) }
    }

    internal fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long) {
        byteCountListeners.forEach { it.updateByteCount(inBytes, outBytes, diffIn, diffOut) }
    }
}

/** The service's control interface; Stub is its binder side, stopVPN stops the VPN. */
interface IOpenVPNServiceInternal {
    fun stopVPN(replaceConnection: Boolean): Boolean

    abstract class Stub : Binder(), IOpenVPNServiceInternal {
        companion object {
            @JvmStatic
            fun asInterface(binder: IBinder?): IOpenVPNServiceInternal? = binder as? IOpenVPNServiceInternal
        }
    }
}

class OpenVPNService : Service() {
    private val binder = object : IOpenVPNServiceInternal.Stub() {
        override fun stopVPN(replaceConnection: Boolean): Boolean {
            stopVpn()
            return true
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    companion object {
        @Volatile
        private var connection: Connection? = null

        /** Connects to the node named by the config's "remote HOST PORT" line. */
        @JvmStatic
        fun startVpn(context: Context, config: String) {
            stopVpn()
            connection = Connection(config).also { it.start() }
        }

        /** Ends the connection; if it was still up, its listeners hear DISCONNECTED before this returns. */
        @JvmStatic
        fun stopVpn() {
            val stopping = connection ?: return
            connection = null
            val wasUp = stopping.up
            stopping.close()
            if (wasUp) VpnStatus.updateState(VpnStatus.DISCONNECTED)
        }

        @JvmStatic
        fun humanReadableByteCount(bytes: Long, speed: Boolean, res: Resources): String {
            val units = arrayOf("B", "KB", "MB", "GB")
            var value = bytes.toDouble()
            var unit = 0
            while (value >= 1024 && unit < units.size - 1) {
                value /= 1024
                unit++
            }
            val number = if (unit == 0) bytes.toString() else String.format(Locale.US, "%.1f", value)
            return "$number ${units[unit]}" + if (speed) "/s" else ""
        }
    }

    private class Connection(private val config: String) : Thread("vpn-connection") {
        private val socket = Socket()

        @Volatile
        private var closed = false

        @Volatile
        var up = false
            private set

        fun close() {
            closed = true
            try {
                socket.close()
            } catch (e: IOException) {
                VpnStatus.logException(e)
            }
        }

        override fun run() {
            VpnStatus.updateState(VpnStatus.CONNECTING)
            val remote = Regex("(?m)^remote\\s+(\\S+)\\s+(\\d+)").find(config)
            try {
                if (remote == null) throw IOException("no remote in config")
                socket.connect(InetSocketAddress(remote.groupValues[1], remote.groupValues[2].toInt()), 5000)
                socket.soTimeout = 1000
            } catch (e: IOException) {
                VpnStatus.logException(e)
                if (!closed) VpnStatus.updateState(VpnStatus.FAILED)
                return
            }
            up = true
            VpnStatus.updateState(VpnStatus.CONNECTED)
            var inBytes = 0L
            var outBytes = 0L
            val buffer = ByteArray(4096)
            try {
                while (!closed) {
                    val packet = "keepalive ${System.currentTimeMillis()}\n".toByteArray()
                    socket.getOutputStream().write(packet)
                    outBytes += packet.size
                    var read = 0
                    try {
                        read = socket.getInputStream().read(buffer)
                    } catch (e: SocketTimeoutException) {
                        // nothing came back within a second
                    }
                    if (read < 0) break
                    inBytes += read
                    VpnStatus.updateByteCount(inBytes, outBytes, read.toLong(), packet.size.toLong())
                    sleep(1000)
                }
            } catch (e: IOException) {
                if (!closed) VpnStatus.logException(e)
            } catch (e: InterruptedException) {
                // stopping
            }
            if (!closed) {
                close()
                VpnStatus.updateState(VpnStatus.DISCONNECTED)
            }
        }
    }
}

/** Profile bookkeeping: marking the connected profile disconnected ends its connection. */
object ProfileManager {
    @JvmStatic
    fun setConntectedVpnProfileDisconnected(context: Context) {
        OpenVPNService.stopVpn()
    }
}

/** Status logger: once started, it writes each state change to the device log. */
class StatusListener {
    fun init(context: Context) {
        VpnStatus.addStateListener { state -> Log.i("OpenVPN", "state $state") }
    }
}
