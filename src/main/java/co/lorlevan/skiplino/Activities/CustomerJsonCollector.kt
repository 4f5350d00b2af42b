/*
 * Collects the stored auth JSON during splash and rebuilds Customer.instance when the JSON holds a
 * token. It then collects the stored configuration flow. Each configuration emission refreshes
 * AppConfiguration.instance if the JSON parses, sets Constants.REST_BASE_URL from the environment
 * name, and requests the customer app version. Every outcome of that request, whether success, bad
 * status, exception or network failure, continues with SplashActivity.checkVersion(). Each
 * emission therefore issues its own request and its own checkVersion call. Because collect
 * suspends while the configuration flow keeps emitting, this emit returns only when that flow
 * completes.
 */
package co.lorlevan.skiplino.Activities

import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.AppVersion
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Objects

class CustomerJsonCollector(private val activity: SplashActivity) : FlowCollector<String?> {

    /**
     * A null value, or JSON without a token, leaves Customer.instance as it was; the configuration
     * step below runs in either case.
     */
    override suspend fun emit(value: String?) {
        if (value != null) {
            val authData: JSONObject = JSONObject(value)
            if (authData.has("token")) {
                // A fresh Customer replaces any existing instance, so fields missing from the JSON
                // keep the Customer defaults.
                Customer.instance = Customer()
                Customer.instance?.token = authData.getString("token")
                Customer.instance?.id = authData.getString("id")
                // mobile and isVerified are read as a pair: if mobile is present but isVerified is
                // absent, getBoolean throws JSONException and emit fails.
                if (authData.has("mobile")) {
                    Customer.instance?.mobile = authData.getString("mobile")
                    Customer.instance?.isVerified = authData.getBoolean("isVerified")
                }
                if (authData.has("authEmail")) {
                    Customer.instance?.authEmail = authData.getString("authEmail")
                    Customer.instance?.isEmailVerified = authData.getBoolean("isEmailVerified")
                }
            }
        }
       val dataStore: DataStoreHelper = DataStoreHelper.getDataStore();
        dataStore.getConfiguration(activity).collect(
            object : FlowCollector<String?> {
                override suspend fun emit(value: String?) {
                    // A null or empty string skips parsing and keeps the current
                    // AppConfiguration.instance, which still drives the base URL choice below.
                    if (value != null && value.length > 0) {

                        val config: AppConfiguration? =
                            Constants.gson.fromJson(value, AppConfiguration::class.java)
                        if (config != null) {
                            AppConfiguration.instance = config
                        }
                    }
                    // Known environment names map to fixed base URLs; any other value is used
                    // verbatim as the base URL itself.
                    when (AppConfiguration.instance.environment) {
                        "webApp" -> Constants.REST_BASE_URL = "https://staging-backend.example/"
                        "Staging" -> Constants.REST_BASE_URL = "https://staging-backend.example/"
                        "local" -> Constants.REST_BASE_URL = "http://192.168.100.233:3452/"
                        "production" -> Constants.REST_BASE_URL = "https://api.backend.example/"
                        else -> Constants.REST_BASE_URL = AppConfiguration.instance.environment
                    }

                    // Checking app Version
                    val appversionAPI: Call<RestResponse<AppVersion>>? = ApiService.getInstance().getAppConfig("customer")
                    // A null call means checkVersion is not reached for this emission.
                    if (appversionAPI != null) {
                        appversionAPI.enqueue(object : Callback<RestResponse<AppVersion>> {
                            override fun onResponse(
                                call: Call<RestResponse<AppVersion>>,
                                response: Response<RestResponse<AppVersion>>
                            ) {
                                // Exceptions thrown while reading the body, such as a null apps or
                                // skiplino hit by the !! chain, are caught here so checkVersion
                                // still runs.
                                try {
                                    if (response.isSuccessful) {
                                        val res: RestResponse<AppVersion>? = response.body()
                                        if (res != null && res.statusCode == 200) {
                                            // Constants.appVersion takes res.data even when it is
                                            // null; the checks that follow only read from it.
                                            Constants.appVersion = res.data
                                            if (res.data != null && res.data!!.apps!!.skiplino != null && Constants.appVersion.apps!!.skiplino!!.android != null) {
                                                if (Constants.appVersion.apps!!.skiplino!!.android!!.featureFlags != null && Constants.appVersion.iap != null && Constants.appVersion.iap!!
                                                        .plans!!.size > 0
                                                ) {
                                                    Objects.requireNonNull(Constants.appVersion.iap!!
                                                        .plans!![0])
                                                }
                                            }
                                        }
                                    }
                                    activity.checkVersion()
                                } catch (e: Exception) {
                                    activity.checkVersion()
                                }
                            }

                            // A network failure also continues to checkVersion and leaves
                            // Constants.appVersion unchanged.
                            override fun onFailure(call: Call<RestResponse<AppVersion>>, t: Throwable) {
                                activity.checkVersion()
                            }
                        })
                    }
                }
            }
        )
    }
}
