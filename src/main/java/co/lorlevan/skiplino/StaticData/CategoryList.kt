/*
 * Caches nearby categories in a process-wide LiveData, filled by load() from the
 * nearby-branches-by-category endpoint using the user's location. set() sorts categories so that
 * those with the most companies come first. load() clears the value to null before the request, so
 * observers can tell a load in progress from an empty result.
 */
package co.lorlevan.skiplino.StaticData

import android.content.Context

import androidx.lifecycle.MutableLiveData

import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.Models.Category
import co.lorlevan.skiplino.Models.RestResponse

import com.orhanobut.logger.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryList {
    companion object {
        var list: MutableLiveData<List<Category>> = MutableLiveData()

        /**
         * Example: categories with 3, 7 and 1 companies are stored as 7, 3, 1; sortedByDescending
         * is stable, so ties keep their API order.
         */
        fun set(list: List<Category>) {
            CategoryList.list.value = ArrayList(list.sortedByDescending {
                it.companies.size
            })
        }

        @JvmStatic
        fun get(): List<Category>? {
            return list.value
        }

        fun setToNull() {
            list.value = null
        }

        fun load(context: Context, FailureHandler: () -> Unit) {
            // If the request fails at transport level the value stays null, since onFailure does
            // not set it.
            setToNull()
            val userLocation = LocationService.userLocation
            // Passes the single-company id, which may be null, then longitude before latitude,
            // then 100, then the user's country code.
            ApiService.getInstance().getNearbyBranchesByCategory(
                SingleCompanyMode.CompanyID, userLocation.lng,
                userLocation.lat, 100,
                userLocation.countryCode
            )
                .enqueue(object : Callback<RestResponse<List<Category>>> {
                    override fun onFailure(
                        call: Call<RestResponse<List<Category>>>,
                        t: Throwable
                    ) {
                        FailureHandler.invoke()
                        OtherUtilises.nonCrashException(
                            context,
                            Exception("API Failure #getNearbyBranchesByCategory()"),
                            "API Failure #getNearbyBranchesByCategory()",
                            call.request().toString()
                        )
                        Logger.w(
                            "API Failure #getNearbyBranchesByCategory()"
                        )
                    }


                    override fun onResponse(
                        call: Call<RestResponse<List<Category>>>,
                        response: Response<RestResponse<List<Category>>>
                    ) {
                        if (response.isSuccessful && response.body()?.statusCode == 200) {
                            // A 200 response with null data leaves the value null from the earlier
                            // setToNull().
                            response.body()!!.data?.let { set(it) }
                        } else {
                            set(ArrayList<Category>())
                            OtherUtilises.nonCrashException(
                                context,
                                Exception("Invalid API Response #getNearbyBranchesByCategory()"),
                                "Invalid API Response #getNearbyBranchesByCategory()",
                                call.request().toString()
                            )

                            Logger.w(
                                "Invalid API Response #getNearbyBranchesByCategory()"
                            )
                        }
                    }
                })
        }

    }

}
