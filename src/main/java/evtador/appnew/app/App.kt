/*
 * Keeps the application context in a static field and, when the process starts, registers a VPN
 * state listener with VpnStatus. That listener posts StoppingVpnEvent on the default EventBus for
 * every not-connected report.
 */
package evtador.appnew.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VpnStatus
import org.greenrobot.eventbus.EventBus
import evtador.appnew.data.eventbus.StoppingVpnEvent

class App : Application() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        // A VPN that stops other than by the switch turns the switch off.
        private val stoppingListener = VpnStatus.StateListener { _, _, _, level ->
            if (level == ConnectionStatus.LEVEL_NOTCONNECTED)
                // This fires on every not-connected level, whatever the cause, including a
                // disconnect that the switch itself requested.
                EventBus.getDefault().post(StoppingVpnEvent())
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        VpnStatus.addStateListener(stoppingListener)
    }
}
