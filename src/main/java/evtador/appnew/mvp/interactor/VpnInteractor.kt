/*
 * Loads the country list and a client config through ApiManager and passes each result or error to
 * the matching Callback method. The two requests are independent, and getClientConfig needs only a
 * country id. Unlike CountryInteractor, onSubscribe discards the Disposables, so neither request
 * can be cancelled from here, and the callback stays referenced until a response or timeout
 * arrives.
 */
package evtador.appnew.mvp.interactor

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import evtador.appnew.data.ClientConfig
import evtador.appnew.data.Country
import evtador.appnew.data.CountryData
import evtador.appnew.mvp.base.BaseInteractor

class VpnInteractor(callback: Callback) : BaseInteractor<VpnInteractor.Callback>(callback) {
    interface Callback {
        fun onLoadingCountriesComplete(countries: List<Country>)
        fun onLoadingCountriesError(e: Throwable)
        fun onLoadingClientConfigComplete(clientConfig: ClientConfig)
        fun onLoadingClientConfigError(e: Throwable)
    }

    /**
     * Same flow as CountryInteractor.getCountries: a successful response gives onNext then
     * onComplete, and a failure gives onError alone.
     */
    fun getCountries() {
        apiManager.getCountries()
                .subscribe(object : Observer<CountryData> {
                    override fun onNext(countryData: CountryData) {
                        callback.onLoadingCountriesComplete(countryData.countries)
                    }

                    override fun onError(e: Throwable) {
                        callback.onLoadingCountriesError(e)
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    /**
     * The id is sent as the country_id query parameter; a server error or timeout reaches
     * onLoadingClientConfigError on the main thread.
     */
    fun getClientConfig(countryId: Int) {
        apiManager.getClientConfig(countryId)
                .subscribe(object : Observer<ClientConfig> {
                    // Gson fills status and client directly from the JSON, so a missing key leaves
                    // that field null despite its non-null Kotlin type.
                    override fun onNext(clientConfig: ClientConfig) {
                        callback.onLoadingClientConfigComplete(clientConfig)
                    }

                    override fun onError(e: Throwable) {
                        callback.onLoadingClientConfigError(e)
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }
}
