/*
 * Tests VpnActivity against the stub server and the stub OpenVPN core. Loading the first config
 * enables the switch. Switching on asks for VPN permission if needed, starts the service with the
 * chosen profile's name and shows one interstitial, and switching off sends a disconnect. A
 * stopped service turns the switch off, and failures show toasts. The started profile is read back
 * from EXTRA_PROFILE of the latest started service intent.
 */
package evtador.appnew

import android.app.Activity
import android.widget.ImageView
import de.blinkt.openvpn.core.OpenVPNService
import evtador.appnew.data.Country
import evtador.appnew.data.eventbus.SelectingCountryEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

class VpnActivityTest : AppTest() {

    private fun readyVpn(permissionHeld: Boolean = true) = launchVpn().also {
        // With a null prepare result, VpnService.prepare reports the permission as held, so
        // switching on starts the service without a dialog.
        if (permissionHeld) ShadowVpnService.setPrepareResult(null)
        waitFor { it.switch().isEnabled }
    }

    private fun profileStarted() = startedService()?.getStringExtra(OpenVPNService.EXTRA_PROFILE)

    @Test
    fun startShowsFirstCountryAndEnablesSwitchOnceConfigLoads() {
        serve()
        val vpn = launchVpn()
        waitFor { vpn.switch().isEnabled }
        assertEquals("Germany", vpn.text(R.id.name))
        assertEquals("Frankfurt", vpn.text(R.id.city))
        waitFor { vpn.findViewById<ImageView>(R.id.flag).drawable != null }
        assertTrue(ShadowLog.getLogsForTag("AdView").isNotEmpty())
    }

    @Test
    fun pickedCountryIsShownAndConnectsAtOnceWhenSwitchIsOn() {
        serve()
        val vpn = readyVpn()
        vpn.switch().toggle(false)
        assertEquals("Germany", profileStarted())
        val country = openCountries(vpn)
        // Child 2 is Japan in the default data. Since the switch is on, picking it also reconnects
        // with Japan once that config loads.
        country.list().getChildAt(2).performClick()
        assertTrue(country.isFinishing)
        assertEquals("Japan", vpn.text(R.id.name))
        assertEquals("Tokyo", vpn.text(R.id.city))
        waitFor { profileStarted() == "Japan" }
    }

    @Test
    fun switchOnAsksPermissionThenStartsProfileAndShowsInterstitialOnce() {
        serve()
        val vpn = readyVpn(permissionHeld = false)
        vpn.switch().toggle(false)
        val request = shadowOf(vpn).nextStartedActivityForResult
        // Only the permission request goes out; the service waits for the result that is delivered
        // next.
        assertEquals(70, request.requestCode)
        assertNull(startedService())
        shadowOf(vpn).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("Germany", profileStarted())
        // These two toggles turn the VPN off and on again, and the interstitial log count staying
        // at one shows it was not shown a second time.
        vpn.switch().toggle(false)
        vpn.switch().toggle(false)
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)
    }

    @Test
    fun switchOffSendsDisconnectToService() {
        serve()
        val vpn = readyVpn()
        vpn.switch().toggle(false)
        // Drains the start intent so that the next read returns the disconnect.
        startedService()
        vpn.switch().toggle(false)
        val intent = startedService()!!
        assertEquals(OpenVPNService::class.java.name, intent.component!!.className)
        assertEquals("de.blinkt.openvpn.DISCONNECT_VPN", intent.action)
    }

    @Test
    fun vpnStoppedByServiceTurnsSwitchOff() {
        serve()
        val vpn = readyVpn()
        vpn.switch().toggle(false)
        // Running the stub service's start command reports connected. onRevoke then reports not
        // connected, which App's listener turns into StoppingVpnEvent.
        val service = Robolectric.buildService(OpenVPNService::class.java, startedService()).create().startCommand(0, 1)
        service.get().onRevoke()
        waitFor { !vpn.switch().isChecked }
    }

    @Test
    fun connectErrors() {
        // Broken's config opens a <ca> block it never closes, so parsing throws. Id 9 is in no
        // data, so its config request gets a 404.
        serve("""{"countries": [
            {"id": 1, "name": "Germany", "city": "Frankfurt", "flag": "", "image": "", "client": "remote de.vpn.example"},
            {"id": 2, "name": "Broken", "city": "Nowhere", "flag": "", "image": "", "client": "client\n<ca>\nunclosed"}]}""")
        // refused permission: nothing starts
        val vpn = readyVpn(permissionHeld = false)
        vpn.switch().toggle(false)
        shadowOf(vpn).receiveResult(shadowOf(vpn).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(startedService())
        // no VPN support: the permission dialog can't be found
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        vpn.switch().toggle(false)
        vpn.switch().toggle(false)
        assertEquals(vpn.getString(R.string.no_vpn_support_image), ShadowToast.getTextOfLatestToast())
        // a config that does not parse, connected at once as the switch is on
        EventBus.getDefault().post(SelectingCountryEvent(Country(2, "Broken", "", "", "Nowhere")))
        waitFor { ShadowToast.getTextOfLatestToast() == vpn.getString(R.string.vpn_loading_profile_error) }
        // a config that fails to load: the switch is disabled
        EventBus.getDefault().post(SelectingCountryEvent(Country(9, "Unknown", "", "", "Nowhere")))
        waitFor { ShadowToast.getTextOfLatestToast() == vpn.getString(R.string.vpn_loading_config_error) }
        assertFalse(vpn.switch().isEnabled)
    }
}
