/*
 * Connects the VPN screen with a VpnInteractor for two loads, the country list and one country's
 * client configuration. Each request goes to the interactor, and each success or error callback
 * goes to the attached view; error callbacks drop the Throwable.
 */
package evtador.appnew.mvp.presenter

import evtador.appnew.data.ClientConfig
import evtador.appnew.data.Country
import evtador.appnew.mvp.base.BasePresenter
import evtador.appnew.mvp.interactor.VpnInteractor
import evtador.appnew.ui.activity.VpnActivity

class VpnPresenter : BasePresenter<VpnActivity, VpnInteractor>(), VpnInteractor.Callback {

    /**
     * Runs at construction, so the interactor exists before any method below calls
     * getInteractor()!!.
     */
    init {
        setupInteractor()
    }

    override fun setupInteractor() {
        setInteractor(VpnInteractor(this))
    }

    fun getCountries() {
        getInteractor()!!.getCountries()
    }

    override fun onLoadingCountriesComplete(countries: List<Country>) {
        getView()!!.loadingCountriesComplete(countries)
    }

    override fun onLoadingCountriesError(e: Throwable) {
        getView()!!.loadingCountriesError()
    }

    fun getClientConfig(countryId: Int) {
        getInteractor()!!.getClientConfig(countryId)
    }

    override fun onLoadingClientConfigComplete(clientConfig: ClientConfig) {
        getView()!!.loadingClientConfigComplete(clientConfig)
    }

    override fun onLoadingClientConfigError(e: Throwable) {
        getView()!!.loadingClientConfigError()
    }

}
