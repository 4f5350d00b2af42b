/*
 * Builds the Retrofit through which SkiplinoApi calls run and keeps its client in step with the
 * signed-in customer. getInstance reads Customer.instance on every call, picks an identity
 * interceptor and a token interceptor, and passes them to AuthenticationInterceptor.replaceAll on
 * the shared OkHttp builder. Retrofit is rebuilt only when replaceAll returns true or no instance
 * exists yet. The converter, logging and timeouts are set once in init and reused by every
 * rebuild.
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
 * Holds one shared Retrofit. Its OkHttp builder holds the current auth interceptors, so any call
 * to the getter may rebuild the Retrofit.
 */
object ApiService {
    val builder: Retrofit.Builder
    val httpClient: OkHttpClient.Builder
    var retrofit: Retrofit? = null

    fun getInstance(): SkiplinoApi {
            // True only when a customer exists with a mobile or auth email, has a non-null token
            // that isTokenRevoked does not flag, and passes the session and lock check.
            val isAuthenticated =
                Customer.instance != null && (Customer.instance!!.mobile != null || Customer.instance!!.authEmail != null) && (!isSessionExpired(
                    Customer.instance
                ) || !isAccountLocked(Customer.instance)) && Customer.instance!!.token != null && !isTokenRevoked(
                    Customer.instance
                )

            if (isAuthenticated) {
                var authInterceptor1: AuthenticationInterceptor? = null

                // Mobile comes first. A customer with both a verified mobile and a verified auth
                // email gets only the Mobile interceptor. With neither verified, the list passed
                // below holds just the Token interceptor.
                authInterceptor1 =
                    if (Customer.instance!!.mobile != null && Customer.instance!!.isVerified) {
                        AuthenticationInterceptor("Mobile", Customer.instance!!.mobile)
                    } else if (Customer.instance!!.authEmail != null && Customer.instance!!.isEmailVerified) {
                        AuthenticationInterceptor("authEmail", Customer.instance!!.authEmail)
                    } else {
                        null
                    }


                val authInterceptor2 =
                    AuthenticationInterceptor("Token", Customer.instance!!.token)

                // Reconfigure retrofit with the current customer token
                builder.baseUrl(Constants.REST_BASE_URL)
                // Earlier auth interceptors are replaced by the current ones, and Retrofit is
                // rebuilt with them, when they differ.
                if (AuthenticationInterceptor.replaceAll(httpClient, listOfNotNull(authInterceptor1, authInterceptor2))) {
                    // A fresh OkHttpClient carries the new interceptor list, but only services
                    // created from this rebuilt Retrofit use it.
                    builder.client(httpClient.build())
                    retrofit = builder.build()
                }
            } else if (AuthenticationInterceptor.replaceAll(httpClient, emptyList())) {
                // Dropping the cached Retrofit makes the block below build one whose client has no
                // auth interceptors.
                retrofit = null
            }

            // Reconfigure retrofit
            builder.baseUrl(Constants.REST_BASE_URL)
            // An existing Retrofit keeps the base URL it was built with, so the baseUrl call above
            // reaches it only on a rebuild.
            if (retrofit == null) {
                builder.client(httpClient.build())
                retrofit = builder.build()
            }

            // retrofit cannot be null here, because the block above builds it when missing. Each
            // call returns a new SkiplinoApi proxy.
            return retrofit!!.create(SkiplinoApi::class.java)
        }

    init {
        val gsonBuilder: GsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapterFactory(BaseModelAdapterFactory())
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        val gson: Gson = gsonBuilder.create()
        builder = Retrofit.Builder()
            .baseUrl(Constants.REST_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))


        // Messages that begin with "{" are treated as JSON bodies and go to the OkHttp-tagged
        // pretty printer. All other lines go to Log.i.
        val interceptor: HttpLoggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message: String ->
            if (message.startsWith("{")) {
                Logger.t("OkHttp").json(message) // pretty print json
            } else {
                Log.i("OkHttp", message)
            }
        })

        // At Level.NONE this interceptor logs nothing, so the logger above stays silent until the
        // level is raised.
        interceptor.level = HttpLoggingInterceptor.Level.NONE

        // Each timeout is 30 * 1000 ms, which is 30 seconds. MODERN_TLS together with CLEARTEXT
        // lets the base URL be either https or plain http.
        httpClient = OkHttpClient.Builder()
            .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .callTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
            .addInterceptor(interceptor)
    }
}
