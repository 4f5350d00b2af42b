/*
 * Keeps process-wide state for one selected company: its ID, an optional theme and an observable
 * company value. Callers set CompanyID first and then call load. load requests that company with
 * the app language and the user's location, and passes the reply to CompanyLoadCallback, which
 * fills company.
 */
package co.lorlevan.skiplino.StaticData

import android.content.Context
import androidx.lifecycle.MutableLiveData
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.Models.Company
import co.lorlevan.skiplino.Models.Theme

class SingleCompanyMode {
    companion object {
        /**
         * Null until a company theme has been loaded.
         */
        @JvmField
        var theme: Theme? = null

        val company = MutableLiveData<Company>()

        @JvmField
        var CompanyID: String? = null

        /**
         * Returns null until CompanyLoadCallback has stored a company.
         */
        fun get() = company.value

        fun getTheme(): Theme? = theme

        fun getCompanyID(): String? = CompanyID

        fun setCompanyID(id: String?) {
            CompanyID = id
        }

        /**
         * Loads the company of CompanyID at the user's location into company.
         */
        fun load(context: Context, failureHandler: () -> Unit) {
            // CompanyID is passed as it is, including null.
            ApiService.getInstance().getCompanyByID(CompanyID, OtherUtilises.getLang(), LocationService.userLocation.lng, LocationService.userLocation.lat, LocationService.userLocation.countryCode)
                .enqueue(CompanyLoadCallback(context, failureHandler))
        }
    }
}
