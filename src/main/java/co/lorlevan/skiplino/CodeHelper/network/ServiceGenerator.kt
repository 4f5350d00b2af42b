/*
 * Creates Retrofit proxies for any service interface from one shared Retrofit, rebuilt when the
 * signed-in customer's credentials change. createService checks Customer.instance on each call and
 * builds an identity interceptor and a token interceptor. It hands them to
 * AuthenticationInterceptor.replaceAll on the companion's OkHttp builder, and a true result or a
 * missing Retrofit triggers a rebuild. Gson, logging and timeouts are set once in the companion's
 * init and shared by every rebuild.
 */
package co.lorlevan.skiplino.CodeHelper.network

import android.util.Log
import co.lorlevan.skiplino.Activities.isAccountLocked
import co.lorlevan.skiplino.Activities.isSessionExpired
import co.lorlevan.skiplino.Activities.isTokenRevoked
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.network.interceptors.AuthenticationInterceptor
import co.lorlevan.skiplino.Models.Customer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.orhanobut.logger.Logger
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * All state lives in the companion object, so every caller shares one Retrofit and one OkHttp
 * builder. Instances of the class hold nothing.
 */
class ServiceGenerator {
    companion object {
        var retrofit: Retrofit? = null
        /**
         * The same Gson backs the converter, with BaseModelAdapterFactory and the ISO-style date
         * pattern set in init.
         */
        var gson: Gson
        var builder: Retrofit.Builder
        var logging: HttpLoggingInterceptor
        var httpClient: OkHttpClient.Builder


        @JvmStatic
        fun <S> createService(serviceClass: Class<S>): S {
            // Same gate as ApiService.getInstance. It needs a customer with a mobile or auth
            // email, a non-null token that isTokenRevoked does not flag, and a passing session and
            // lock check.
            val isAuthenticated = Customer.instance != null && (Customer.instance!!.mobile != null || Customer.instance!!.authEmail != null) && (!isSessionExpired(
                Customer.instance
            ) || !isAccountLocked(Customer.instance)) && Customer.instance!!.token != null && !isTokenRevoked(
                Customer.instance
            )

            if (isAuthenticated) {
                var authInterceptor1: AuthenticationInterceptor? = null

                // The email interceptor is assigned first and then overwritten when the mobile is
                // verified. With both verified, only Mobile is installed beside Token.
                if (Customer.instance!!.authEmail != null && Customer.instance!!.isEmailVerified) {
                    authInterceptor1 = AuthenticationInterceptor("authEmail", Customer.instance!!.authEmail)
                }

                if (Customer.instance!!.mobile != null && Customer.instance!!.isVerified) {
                    authInterceptor1 = AuthenticationInterceptor("Mobile", Customer.instance!!.mobile)
                }

                val authInterceptor2 = AuthenticationInterceptor("Token", Customer.instance!!.token)

                // Reconfigure retrofit with the current customer token
                builder.baseUrl(Constants.REST_BASE_URL)
                // Earlier auth interceptors are replaced by the current ones, and Retrofit is
                // rebuilt with them, when they differ.
                if (AuthenticationInterceptor.replaceAll(httpClient, listOfNotNull(authInterceptor1, authInterceptor2))) {
                    // Retrofit uses the built OkHttpClient as its call factory. Proxies created
                    // before this rebuild keep the old client and its interceptors.
                    builder.callFactory(httpClient.build())
                    retrofit = builder.build()
                }
            } else if (AuthenticationInterceptor.replaceAll(httpClient, emptyList())) {
                // Clearing retrofit forces the block below to build a client that carries no auth
                // interceptors.
                retrofit = null
            }

            // Reconfigure retrofit
            builder.baseUrl(Constants.REST_BASE_URL)
            // When retrofit survives, the baseUrl set just above stays unused until the next
            // rebuild.
            if (retrofit == null) {
                builder.callFactory(httpClient.build())
                retrofit = builder.build()
            }

            // A new proxy of serviceClass is created on every call. retrofit is non-null here
            // because of the block above.
            return retrofit!!.create(serviceClass)
        }

        init {
            val gsonBuilder: GsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapterFactory(BaseModelAdapterFactory())
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            gson = gsonBuilder.create()
            builder = Retrofit.Builder()
                .baseUrl(Constants.REST_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))

            // JSON-looking lines, those starting with "{", are pretty-printed under the OkHttp
            // tag. Everything else goes to Log.i.
            logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message: String ->
                    if (message.startsWith("{")) {
                        Logger.t("OkHttp").json(message) // pretty print json
                    } else {
                        Log.i("OkHttp", message)
                    }
                }
            )

            // NONE keeps the lambda above from ever being invoked until someone raises this level.
            logging.level = HttpLoggingInterceptor.Level.NONE

            // 30 * 1000.toLong() gives 30000L ms, so every timeout is 30 seconds. CLEARTEXT is
            // listed beside MODERN_TLS, so plain http URLs are accepted too.
            httpClient = OkHttpClient.Builder()
                .readTimeout(30 * 1000.toLong(), TimeUnit.MILLISECONDS)
                .callTimeout(30*1000.toLong(), TimeUnit.MILLISECONDS)
                .connectTimeout(30 * 1000.toLong(), TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000.toLong(), TimeUnit.MILLISECONDS)
                .connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                .addInterceptor(logging)
        }
    }
}
