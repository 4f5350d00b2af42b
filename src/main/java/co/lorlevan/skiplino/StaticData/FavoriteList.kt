/*
 * Caches the customer's favourite branches in a process-wide LiveData, loaded by load() when the
 * customer is valid. The request sends the user's latitude and longitude plus the language. In
 * single-company mode only branches whose company id matches SingleCompanyMode.CompanyID are kept.
 * Both failure paths store an empty list, and load() takes no failure callback.
 */
package co.lorlevan.skiplino.StaticData

import android.content.Context

import androidx.lifecycle.MutableLiveData

import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.Models.Branch
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse

import com.orhanobut.logger.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavoriteList {
    companion object {
        var list: MutableLiveData<List<Branch>> = MutableLiveData()

        /**
         * A null list is ignored and the previous value kept, so a 200 response with null data
         * does not clear the list.
         */
        fun set(list: List<Branch>?) {
            if (list != null)
                this.list.value = list
        }


        @JvmStatic
        fun get(): List<Branch>? {
            return list.value
        }

        fun setToNull() {
            list.value = null
        }

        /**
         * Sends nothing when the customer is not valid, leaving the current value untouched.
         */
        fun load(context: Context) {
            if (Customer.isValidCustomer())
                ApiService.getInstance().getFavouriteBranches(
                    try {
                        LocationService.userLocation.lat
                    } catch (ex: Exception) {
                        0
                    }.toDouble(),
                    try {
                        LocationService.userLocation.lng
                    } catch (ex: Exception) {
                        0
                    }.toDouble(),
                    OtherUtilises.getLang()
                )
                    .enqueue(object : Callback<RestResponse<List<Branch>>> {
                        // A transport failure stores an empty list, which replaces any earlier
                        // favourites.
                        override fun onFailure(
                            call: Call<RestResponse<List<Branch>>>,
                            t: Throwable
                        ) {
                            OtherUtilises.nonCrashException(
                                context,
                                Exception("API Failure #getFavouriteBranches()"),
                                "API Failure #getFavouriteBranches()",
                                call.request().toString()
                            )
                            set(ArrayList())
                            Logger.w(
                                "API Failure #getFavouriteBranches()"
                            )
                        }


                        override fun onResponse(
                            call: Call<RestResponse<List<Branch>>>,
                            response: Response<RestResponse<List<Branch>>>
                        ) {
                            if (response.isSuccessful && response.body()?.statusCode == 200) {
                                // The data null check is needed because the filter below unwraps
                                // data with !!. With data null, the else branch passes null to
                                // set(), which keeps the old value.
                                if (SingleCompanyMode.CompanyID != null && response.body()?.data != null) {
                                    val tickets = ArrayList<Branch>()
                                    response.body()!!.data!!.forEach {
                                        if (it.company.id == SingleCompanyMode.CompanyID)
                                            tickets.add(it)
                                    }
                                    set(tickets)
                                } else
                                    set(response.body()?.data)
                            } else {
                                // A non-2xx response or a statusCode other than 200 is reported
                                // without crashing and replaced by an empty list.
                                OtherUtilises.nonCrashException(
                                    context,
                                    Exception("Invalid API Response #getFavouriteBranches()"),
                                    "Invalid API Response #getFavouriteBranches()",
                                    call.request().toString()
                                )
                                set(ArrayList())
                                Logger.w(
                                    "Invalid API Response #getFavouriteBranches()"
                                )
                            }
                        }
                    })
        }
    }

}
