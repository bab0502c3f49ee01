// Stand-in for the OpenVPN library's core, which no registry serves: only the members the app calls.
// It parses client configs for real; the service is a plain stand-in for the tunnel (none is opened)
// that reports its state through VpnStatus.
package de.blinkt.openvpn.core

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.util.Log
import de.blinkt.openvpn.VpnProfile
import java.io.Reader
import java.util.concurrent.CopyOnWriteArraySet

enum class ConnectionStatus { LEVEL_CONNECTED, LEVEL_WAITING_FOR_USER_INPUT, LEVEL_NOTCONNECTED }

/** Reads an OpenVPN client config: a directive a line, inline <tag>…</tag> blocks, # and ; comments. */
class ConfigParser {
    class ConfigParseError(message: String) : Exception(message)

    private val options = HashMap<String, List<String>>()

    fun parseConfig(reader: Reader) {
        val lines = reader.readLines().map { it.trim() }.iterator()
        for (line in lines) {
            if (line.isEmpty() || line[0] == '#' || line[0] == ';') continue
            if (line.startsWith("<") && line.endsWith(">")) {
                val tag = line.substring(1, line.length - 1)
                val body = StringBuilder()
                while (true) {
                    if (!lines.hasNext()) throw ConfigParseError("<$tag> is not closed")
                    val inner = lines.next()
                    if (inner == "</$tag>") break
                    body.appendLine(inner)
                }
                options[tag] = listOf(body.toString())
            } else {
                val words = line.split(Regex("\\s+"))
                // A repeated directive keeps only its last arguments, and words split on
                // whitespace with no quoting. The OpenVPN library's parser instead keeps every
                // occurrence, such as several remote lines, and honours quoted arguments.
                options[words[0]] = words.drop(1)
            }
        }
    }

    fun convertProfile(): VpnProfile {
        val remote = options["remote"]
        if (remote.isNullOrEmpty()) throw ConfigParseError("no remote")
        val proto = remote.getOrNull(2) ?: options["proto"]?.firstOrNull() ?: "udp"
        return VpnProfile(remote[0], remote[0], remote.getOrElse(1) { "1194" }, proto)
    }
}

object ProfileManager {
    var tmpProfile: VpnProfile? = null
        private set

    fun setTemporaryProfile(context: Context, profile: VpnProfile?) {
        tmpProfile = profile
    }
}

object VPNLaunchHelper {
    fun startOpenVpn(profile: VpnProfile?, context: Context) {
        val intent = Intent(context, OpenVPNService::class.java)
        context.startService(intent.putExtra(OpenVPNService.EXTRA_PROFILE, profile?.mName))
    }
}

object VpnStatus {
    fun interface StateListener {
        fun updateState(state: String, logMessage: String, resId: Int, level: ConnectionStatus)
    }

    private val listeners = CopyOnWriteArraySet<StateListener>()

    fun addStateListener(listener: StateListener) {
        listeners.add(listener)
    }

    fun updateStateString(state: String, message: String, resId: Int, level: ConnectionStatus) {
        Log.i("VpnStatus", "$state $message")
        listeners.forEach { it.updateState(state, message, resId, level) }
    }

    fun logError(resId: Int) {
        Log.e("VpnStatus", "error resource $resId")
    }
}

class OpenVPNService : VpnService() {
    companion object {
        const val DISCONNECT_VPN = "de.blinkt.openvpn.DISCONNECT_VPN"
        const val EXTRA_PROFILE = "de.blinkt.openvpn.PROFILE"
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val profile = ProfileManager.tmpProfile
        if (intent?.action == DISCONNECT_VPN || profile == null || profile.mName != intent?.getStringExtra(EXTRA_PROFILE)) {
            stop()
            return START_NOT_STICKY
        }
        val message = "${profile.mName} ${profile.server}:${profile.port} ${profile.proto}"
        VpnStatus.updateStateString("CONNECTED", message, 0, ConnectionStatus.LEVEL_CONNECTED)
        return START_STICKY
    }

    override fun onRevoke() = stop()

    private fun stop() {
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED)
        stopSelf()
    }
}
