/*
 * Relays country loading between the country screen and a CountryInteractor: the presenter builds
 * its interactor when constructed, forwards load requests to it, and passes the interactor's
 * success or error callback on to the attached view.
 */
package evtador.appnew.mvp.presenter

import evtador.appnew.data.Country
import evtador.appnew.mvp.base.BasePresenter
import evtador.appnew.mvp.interactor.CountryInteractor
import evtador.appnew.ui.activity.CountryActivity

class CountryPresenter : BasePresenter<CountryActivity, CountryInteractor>(), CountryInteractor.Callback {

    init {
        setupInteractor()
    }

    override fun setupInteractor() {
        setInteractor(CountryInteractor(this))
    }

    fun getCountries() {
        getInteractor()!!.getCountries()
    }

    fun onDetach() {
        // The safe call skips disposal when the interactor holds no disposable.
        getInteractor()!!.disposable?.dispose()
    }

    override fun onLoadingCountriesComplete(countries: List<Country>) {
        getView()!!.loadingCountriesComplete(countries)
    }

    override fun onLoadingCountriesError(e: Throwable) {
        getView()!!.loadingCountriesError()
    }

}
