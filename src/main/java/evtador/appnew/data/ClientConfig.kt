/*
 * Gson model of the client config response; both fields need @Expose for the Network Gson to fill
 * them.
 */
package evtador.appnew.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ClientConfig(
        @Expose @SerializedName("status") val status: String,
        @Expose @SerializedName("client") val client: String
)
