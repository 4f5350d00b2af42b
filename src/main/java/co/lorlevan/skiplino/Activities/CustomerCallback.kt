/*
 * Decides where SplashActivity goes after the Retrofit customer request returns. A 200 response
 * stores the first customer, navigates, and queues push registration work. A network failure
 * navigates the same way but leaves the customer alone. A non-success response or a non-200 status
 * reports and logs the problem, deletes the saved customer, clears Customer.instance and does not
 * navigate.
 */
package co.lorlevan.skiplino.Activities

import android.content.Intent
import co.lorlevan.skiplino.App
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.StaticData.SingleCompanyMode
import co.lorlevan.skiplino.notification.FcmRegistrationJobIntentService
import com.orhanobut.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CustomerCallback(private val activity: SplashActivity) : Callback<Any?> {
    override fun onFailure(call: Call<Any?>, t: Throwable) {
        if (SingleCompanyMode.CompanyID != null) {
            activity.getCompanyTheme()
        } else {
            activity.intentToHome()
        }
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        if (response.isSuccessful) {
            // The cast is unchecked, because generic type arguments are erased at runtime; only
            // the RestResponse type itself can fail here.
            val restResponse: RestResponse<List<Customer>>? = response.body() as RestResponse<List<Customer>>?
            if (restResponse != null && restResponse.statusCode == 200) {
                Customer.updateCustomer(restResponse.data!!.get(0))
                if (SingleCompanyMode.CompanyID != null) {
                    activity.getCompanyTheme()
                } else {
                    activity.intentToHome()
                }
                if (App.checkPlayServices(activity)) {
                    val intent: Intent = Intent(activity, FcmRegistrationJobIntentService::class.java)
                    FcmRegistrationJobIntentService.enqueueWork(activity, intent)
                }
                return
            }
        }
        OtherUtilises.nonCrashException(activity, Exception("some thing goes wrong #updateCustomerProfile()"), "some thing goes wrong #updateCustomerProfile()", call.request().toString())
        Logger.w("some thing goes wrong #updateCustomerProfile()")
        // The deletion runs asynchronously on the IO dispatcher, so Customer.instance is cleared
        // before the stored copy is gone.
        CoroutineScope(Dispatchers.IO).launch   {
            DataStoreHelper.getDataStore().removeCustomer(activity)
        }

        Customer.instance = null
    }
}
