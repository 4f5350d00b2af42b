/*
 * Handles the reply to the company-by-ID request started by SingleCompanyMode.load, and stores the
 * company in SingleCompanyMode.company when the reply is good. A transport failure runs the
 * caller's failureHandler, then reports and logs the error. A bad HTTP status or a bad body status
 * shows an "Invalid Company" toast and reports the error, but it does not call failureHandler.
 */
package co.lorlevan.skiplino.StaticData

import android.content.Context
import android.widget.Toast
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.Models.Company
import co.lorlevan.skiplino.Models.RestResponse
import com.orhanobut.logger.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompanyLoadCallback(private val context: Context, private val failureHandler: (() -> Unit)) : Callback<RestResponse<Company>> {

    override fun onFailure(call: Call<RestResponse<Company>>, t: Throwable) {
        failureHandler()
        OtherUtilises.nonCrashException(context, Exception("API Failure #getCompanyByID()"), "API Failure #getCompanyByID()", call.request().toString())
        Logger.w("API Failure #getCompanyByID()")
    }

    override fun onResponse(call: Call<RestResponse<Company>>, response: Response<RestResponse<Company>>) {

        // Success needs both an HTTP 2xx response and a body statusCode of 200. A 2xx response
        // whose body is null, or whose statusCode is something else such as 404, goes to the else
        // branch.
        if (response.isSuccessful && response.body()?.statusCode == 200) {

            (response.body() as RestResponse<Company>).data?.let {
                // A null data field leaves the earlier company in place, and observers get nothing
                // new.
                SingleCompanyMode.company.value = it
            }

        } else {
            Toast.makeText(context, "Invalid Company", Toast.LENGTH_LONG).show()
            OtherUtilises.nonCrashException(context, Exception("Invalid API Response #getCompanyByID()"), "Invalid API Response #getCompanyByID()", call.request().toString())
            Logger.w("Invalid API Response #getCompanyByID()")
            return
        }

        // Reached only from the success branch, even when data was null.
        Logger.i("Company ID: ${SingleCompanyMode.CompanyID}")
    }
}
