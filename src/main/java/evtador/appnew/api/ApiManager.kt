/*
 * Wraps the shared Retrofit API so each request does its network work on the IO scheduler and
 * delivers its result on the Android main thread, where interactor callbacks can touch the UI.
 */
package evtador.appnew.api

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import evtador.appnew.data.ClientConfig
import evtador.appnew.data.CountryData

class ApiManager {
    private val api = Network.API

    /**
     * Nothing is sent until the Observable is subscribed, and each subscription issues a fresh
     * request.
     */
    fun getCountries(): Observable<CountryData> = api.getCountries()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun getClientConfig(countryId: Int): Observable<ClientConfig> = api.getClientConfig(countryId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
