/*
 * Builds one Retrofit client in the companion object and exposes the Api implementation as API.
 * Companion properties initialize in declaration order on first access, so BASE_URL, the HTTP
 * client and Gson must be declared before RETROFIT, which must be declared before API.
 */
package evtador.appnew.api

import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Network {
    companion object {
        // The system property evtador.api.url points the app at another server, such as this machine's.
        val BASE_URL: String = System.getProperty("evtador.api.url", "http://203.0.113.1/")

        /**
         * A read over 6 seconds or a connect over 3 seconds fails the call, which reaches the
         * interactor observers as onError.
         */
        private val OK_HTTP_CLIENT = OkHttpClient.Builder()
                .readTimeout(6, TimeUnit.SECONDS)
                .connectTimeout(3, TimeUnit.SECONDS)
                .build()

        private val GSON = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .setLenient()
                .create()

        /**
         * Retrofit rejects a base URL without a trailing slash, so any overriding property must
         * end in one. Because the endpoint paths start with a slash, they resolve against the host
         * root and drop any path in the base URL.
         */
        private val RETROFIT = Retrofit.Builder().baseUrl(BASE_URL)
                .client(OK_HTTP_CLIENT)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()

        val API = RETROFIT.create(Api::class.java)
    }
}
