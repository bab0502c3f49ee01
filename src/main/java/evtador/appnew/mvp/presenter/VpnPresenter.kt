package evtador.appnew.mvp.presenter

import evtador.appnew.data.ClientConfig
import evtador.appnew.data.Country
import evtador.appnew.mvp.base.BasePresenter
import evtador.appnew.mvp.interactor.VpnInteractor
import evtador.appnew.ui.activity.VpnActivity

class VpnPresenter : BasePresenter<VpnActivity, VpnInteractor>(), VpnInteractor.Callback {

    /**
     * The interactor is created in init, so calls can use interactor!! right after construction.
     */
    init {
        setupInteractor()
    }

    override fun setupInteractor() {
        interactor = VpnInteractor(this)
    }

    fun getCountries() {
        interactor!!.getCountries()
    }

    override fun onLoadingCountriesComplete(countries: List<Country>) {
        view!!.loadingCountriesComplete(countries)
    }

    override fun onLoadingCountriesError(e: Throwable) {
        // The error itself is dropped; the view only learns that loading failed.
        view!!.loadingCountriesError()
    }

    fun getClientConfig(countryId: Int) {
        interactor!!.getClientConfig(countryId)
    }

    override fun onLoadingClientConfigComplete(clientConfig: ClientConfig) {
        // view!! throws if the config arrives while no view is attached.
        view!!.loadingClientConfigComplete(clientConfig)
    }

    override fun onLoadingClientConfigError(e: Throwable) {
        view!!.loadingClientConfigError()
    }

}
