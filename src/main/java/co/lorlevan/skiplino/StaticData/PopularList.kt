/*
 * Holds a shared, observable "popular" category built from the popular-companies API for the
 * current company ID and the user's location. load enqueues the request. On a 200 reply it wraps
 * the returned list in a new Category, titled from the Popular string resource, and replaces
 * popularCategory so observers get it. Failures and bad replies are only reported and logged, and
 * the old value stays. get reads the current value, and setToNull clears it.
 */
package co.lorlevan.skiplino.StaticData

import android.content.Context
import androidx.lifecycle.MutableLiveData
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.Models.Category
import co.lorlevan.skiplino.Models.Company
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.R
import com.orhanobut.logger.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object PopularList {

    /**
     * Null until the first successful load, and null again after setToNull.
     */
    val popularCategory = MutableLiveData<Category>()

    fun get() = popularCategory.value

    fun setToNull() {
        popularCategory.value = null
    }

    fun load(context: Context) {
        // The company ID and the location fields are read when load is called, so a later change
        // to either one needs another load call.
        ApiService.getInstance().getPopularCompanies(SingleCompanyMode.CompanyID, LocationService.userLocation.lng, LocationService.userLocation.lat, 100, LocationService.userLocation.countryCode).enqueue(object : Callback<RestResponse<List<Company>>> {
            override fun onFailure(call: Call<RestResponse<List<Company>>>, t: Throwable) {
                OtherUtilises.nonCrashException(context, Exception("API Failure #getPopularCompanies()"), "API Failure #getPopularCompanies()", call.request().toString())
                Logger.w("API Failure #getPopularCompanies()")
            }

            override fun onResponse(call: Call<RestResponse<List<Company>>>, response: Response<RestResponse<List<Company>>>) {
                if (response.isSuccessful && response.body()?.statusCode == 200) {
                    // companies can be null when the body has no data, and the category is still
                    // published with that null list.
                    val companies: List<Company>? = response.body()?.data
                    val category = Category()
                    try {
                        category.setTitle(context.getResources().getString(R.string.Popular))
                    } catch (e: java.lang.Exception) {
                        // The title is left unset if the resource can't be read
                    }
                    category.companies = companies
                    popularCategory.value = category
                } else {
                    OtherUtilises.nonCrashException(context, Exception("Invalid API Response #getPopularCompanies()"), "Invalid API Response #getPopularCompanies()", call.request().toString())
                    Logger.w("Invalid API Response #getPopularCompanies()")
                }
            }
        })
    }

}
