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
        byteCountListeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeByteCountListener(listener: ByteCountListener) {
        byteCountListeners.remove(listener)
    }

    @JvmStatic
    fun addStateListener(listener: StateListener) {
        stateListeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeStateListener(listener: StateListener) {
        stateListeners.remove(listener)
    }

    internal fun updateState(state: String) {
        stateListeners.forEach { it.updateState(state) }
    }

    internal fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long) {
        byteCountListeners.forEach { it.updateByteCount(inBytes, outBytes, diffIn, diffOut) }
    }
}

/** The service's control interface; GgGAVAGA is its binder side, A5LAG stops the VPN. */
interface L5g {
    fun A5LAG(replaceConnection: Boolean): Boolean

    abstract class GgGAVAGA : Binder(), L5g {
        companion object {
            @JvmStatic
            fun gV(binder: IBinder?): L5g? = binder as? L5g
        }
    }
}

class OpenVPNService : Service() {
    private val binder = object : L5g.GgGAVAGA() {
        override fun A5LAG(replaceConnection: Boolean): Boolean {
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
                GLAV5V.gVGGLG(e)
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
                GLAV5V.gVGGLG(e)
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
                if (!closed) GLAV5V.gVGGLG(e)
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

/** Profile bookkeeping: GL5VL marks the connected profile disconnected, which ends its connection. */
object VAGAL {
    @JvmStatic
    fun GL5VL(context: Context) {
        OpenVPNService.stopVpn()
    }
}

/** Logs an exception of the VPN core. */
object GLAV5V {
    @JvmStatic
    fun gVGGLG(e: Exception) {
        Log.w("OpenVPN", e)
    }
}

/** Status logger: once started, it writes each state change to the device log. */
class AAAVgGG55 {
    fun Lg(context: Context) {
        VpnStatus.addStateListener { state -> Log.i("OpenVPN", "state $state") }
    }
}
