/*
 * Matches the countries response, whose JSON object holds the list under the "countries" key.
 */
package evtador.appnew.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CountryData(
        @Expose @SerializedName("countries") val countries: List<Country>
)
