/*
 * Main VPN screen: it shows the selected country, fetches that country's client configuration and
 * turns an OpenVPN connection on or off with a switch. On creation it registers on the EventBus
 * and asks the presenter for countries, then selects the first one by posting a
 * SelectingCountryEvent, the same event CountryActivity sends. Each selection clears the held
 * profile and config, shows the country and requests its config. The switch starts disabled and is
 * enabled once a config arrives. Switching on parses the config into a temporary VpnProfile, asks
 * for VPN permission if needed and then starts OpenVPN, and switching off sends a disconnect
 * intent to OpenVPNService.
 */
package evtador.appnew.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.suke.widget.SwitchButton
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus
import java.io.IOException
import java.io.StringReader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import evtador.appnew.R
import evtador.appnew.data.ClientConfig
import evtador.appnew.data.Country
import evtador.appnew.data.eventbus.SelectingCountryEvent
import evtador.appnew.data.eventbus.StoppingVpnEvent
import evtador.appnew.helper.ToastHelper
import evtador.appnew.mvp.presenter.VpnPresenter

class VpnActivity : BaseActivity() {

    companion object {
        /**
         * Request code that ties the permission dialog's result back to onActivityResult; startVpn
         * also passes it directly when no dialog is needed.
         */
        private const val START_VPN_PROFILE = 70
    }

    /**
     * Counts switch-on events over the activity's lifetime, and only the first one shows the
     * interstitial ad.
     */
    private var count = 0
    private val presenter = VpnPresenter()
    /**
     * Copied into the parsed profile's mName.
     */
    private var countryName = ""
    /**
     * Both are reset to null on each selection, and a null clientConfig makes loadVpnProfile
     * return false through the caught NullPointerException.
     */
    private var vpnProfile: VpnProfile? = null
    private var clientConfig: ClientConfig? = null

    /* LIFECYCLE */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before loadCountries so that the SelectingCountryEvent posted for the first
        // country reaches onSelectingCountryEvent.
        EventBus.getDefault().register(this)
        showAdView(findViewById(R.id.adView))
        setupViews()
        loadCountries()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a refused permission, starts nothing.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                START_VPN_PROFILE -> {
                    // Launches the profile that loadVpnProfile stored just before.
                    VPNLaunchHelper.startOpenVpn(vpnProfile, baseContext)
                }
            }
        }
    }

    /* SETUPS */

    override fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    override fun setupPresenter() {
        presenter.onAttach(this)
    }

    private fun setupViews() {
        findViewById<RelativeLayout>(R.id.country).setOnClickListener {
            startActivity(Intent(this, CountryActivity::class.java))
        }
        // Stays disabled until loadingClientConfigComplete has a config to connect with.
        findViewById<SwitchButton>(R.id.switchButton).isEnabled = false
        findViewById<SwitchButton>(R.id.switchButton).setOnCheckedChangeListener { _, isOn ->
            if (isOn) {
                // Example: the first switch-on makes count 1 and shows the interstitial, while
                // later ones reach 2, 3 and skip it; prepareVpn runs every time.
                count++
                if (count == 1) {
                    showForceInterstitialAd(getString(R.string.ad_interstitial_id))
                }
                prepareVpn()
            } else {
                stopVpn()
            }
        }
    }

    /* DISPLAY */

    private fun showCountry(country: Country) {
        // Loads the flag from the country's URL, cropped to a circle.
        Glide.with(this)
            .load(country.getFlagUrl())
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<AppCompatImageView>(R.id.flag))
        findViewById<TextView>(R.id.name).text = country.name
        findViewById<TextView>(R.id.city).text = country.city
    }

    /* LOADERS */

    private fun loadCountries() {
        presenter.getCountries()
    }

    fun loadingCountriesComplete(countries: List<Country>) {
        // An empty list selects nothing, so no config is requested and the switch stays disabled.
        if (countries.isNotEmpty()) {
            EventBus.getDefault().post(SelectingCountryEvent(countries.first()))
        }
    }

    /**
     * No country gets selected, so the switch stays disabled.
     */
    fun loadingCountriesError() {}

    private fun loadClientConfig(countryId: Int) {
        presenter.getClientConfig(countryId)
    }

    fun loadingClientConfigComplete(clientConf: ClientConfig) {
        // Stored for loadVpnProfile, which parses its client text.
        clientConfig = clientConf
        findViewById<SwitchButton>(R.id.switchButton).isEnabled = true
        // If the switch is already on, for example after picking another country, the VPN starts
        // with the new config at once.
        if (findViewById<SwitchButton>(R.id.switchButton).isChecked)
            prepareVpn()
    }

    fun loadingClientConfigError() {
        ToastHelper.show(R.string.vpn_loading_config_error)
        // The switch is enabled again only when a later config load succeeds.
        findViewById<SwitchButton>(R.id.switchButton).isEnabled = false
    }

    /* VPN */

    private fun loadVpnProfile(): Boolean {
        // Returns true only when the client text parses and the profile is set as ProfileManager's
        // temporary profile; I/O, parse and null failures print their trace and return false.
        val cp = ConfigParser()
        return try {
            // clientConfig!! throws NullPointerException when no config is held, and the last
            // catch turns that into false.
            cp.parseConfig(StringReader(clientConfig!!.client))
            vpnProfile = cp.convertProfile()
            vpnProfile!!.mName = countryName
            ProfileManager.setTemporaryProfile(this, vpnProfile)
            true
        } catch (ex: IOException) {
            ex.printStackTrace()
            false
        } catch (e: ConfigParser.ConfigParseError) {
            e.printStackTrace()
            false
        } catch (npe: NullPointerException) {
            npe.printStackTrace()
            false
        }
    }

    // STEP 1.
    private fun prepareVpn() {
        if (loadVpnProfile())
            startVpn()
        else
            ToastHelper.show(R.string.vpn_loading_profile_error)
    }

    // STEP 2.
    private fun startVpn() {
        // VpnService.prepare returns an Intent when the user still has to grant VPN permission and
        // null when permission is already held.
        val intent = VpnService.prepare(this)
        if (intent != null) {
            // Puts OpenVPN's status into waiting-for-user-input while the permission dialog is
            // shown.
            VpnStatus.updateStateString(
                "USER_VPN_PERMISSION",
                "",
                R.string.state_user_vpn_permission,
                ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
            )
            try {
                startActivityForResult(intent,
                    START_VPN_PROFILE)
            } catch (ane: ActivityNotFoundException) {
                // No activity can handle the permission intent on this device, so the VPN cannot
                // start.
                ToastHelper.show(R.string.no_vpn_support_image)
                VpnStatus.logError(R.string.no_vpn_support_image)
            }
        } else
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null)
    }

    // STOP 1.
    private fun stopVpn() {
        val intent = Intent(this, OpenVPNService::class.java)
        // OpenVPNService treats this action as a disconnect request.
        intent.action = "de.blinkt.openvpn.DISCONNECT_VPN"
        startService(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoppingVpnEvent(event: StoppingVpnEvent) {
        findViewById<SwitchButton>(R.id.switchButton).isChecked = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectingCountryEvent(event: SelectingCountryEvent) {
        val country = event.country
        countryName = country.name
        // Clearing these before the new config loads means a switch-on during the load fails with
        // a toast and never connects with the previous country's settings.
        vpnProfile = null
        clientConfig = null
        showCountry(country)
        loadClientConfig(country.id)
    }

    override val layoutResId: Int
        get() = R.layout.activity_vpn

}
