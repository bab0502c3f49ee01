/*
 * Loads the country list through ApiManager and reports it to its Callback: the list on success,
 * the throwable on failure. The subscription's Disposable is stored in the public disposable
 * field, from which the request can be disposed.
 */
package evtador.appnew.mvp.interactor

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import evtador.appnew.data.Country
import evtador.appnew.data.CountryData
import evtador.appnew.mvp.base.BaseInteractor

class CountryInteractor(callback: Callback) : BaseInteractor<CountryInteractor.Callback>(callback) {
    interface Callback {
        fun onLoadingCountriesComplete(countries: List<Country>)
        fun onLoadingCountriesError(e: Throwable)
    }

    /**
     * Overwritten on every getCountries call, so only the latest subscription is held.
     */
    var disposable: Disposable? = null

    fun getCountries() {
        apiManager.getCountries()
                .subscribe(object : Observer<CountryData> {
                    // Runs on the main thread because of ApiManager's observeOn.
                    override fun onNext(countryData: CountryData) {
                        callback.onLoadingCountriesComplete(countryData.countries)
                    }

                    // A single Retrofit response yields either onNext followed by onComplete, or
                    // onError alone, so at most one callback fires per request.
                    override fun onError(e: Throwable) {
                        callback.onLoadingCountriesError(e)
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }
                })
    }
}
