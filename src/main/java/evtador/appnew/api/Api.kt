/*
 * Retrofit interface for the two endpoints, each returning an RxJava Observable; Network creates
 * its implementation and ApiManager wraps it.
 */
package evtador.appnew.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import evtador.appnew.data.ClientConfig
import evtador.appnew.data.CountryData

interface Api {
    @GET("/api/countries")
    fun getCountries(): Observable<CountryData>

    @POST("/api/clients/config/get")
    fun getClientConfig(@Query("country_id") countryId: Int): Observable<ClientConfig>
}
