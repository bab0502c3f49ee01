/*
 * Gson model of one country; flag and image hold server-relative paths that the two URL methods
 * join to the base URL.
 */
package evtador.appnew.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import evtador.appnew.api.Network

data class Country(
        @Expose @SerializedName("id") val id: Int,
        @Expose @SerializedName("name") val name: String,
        @Expose @SerializedName("flag") val flag: String,
        @Expose @SerializedName("image") val image: String,
        @Expose @SerializedName("city") val city: String
) {
    fun getFlagUrl(): String {
        return Network.BASE_URL + flag
    }

    fun getImageUrl(): String {
        return Network.BASE_URL + image
    }
}
