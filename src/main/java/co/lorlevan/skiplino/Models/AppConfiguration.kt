/*
 * Holds app settings as one mutable, process-wide instance whose fields Gson reads and writes by
 * their serialized names. Because the class has a no-argument constructor, keys missing from
 * stored JSON keep the defaults shown here. store() persists the current state on the IO
 * dispatcher and returns before the write finishes.
 */
package co.lorlevan.skiplino.Models

import android.content.Context

import co.lorlevan.skiplino.CodeHelper.DataStoreHelper

import com.google.gson.annotations.SerializedName

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppConfiguration {

    @SerializedName("fcmToken")
    var fcmToken: String? = null

    @SerializedName("isCompleteProfile")
    var isCompleteProfile = false

    @SerializedName("isFirstTimeLaunch")
    var isFirstTimeLaunch = true

    @SerializedName("isFirstTimeViewTickets")
    var isFirstTimeViewTickets = false

    @SerializedName("language")
    var language: String? = null

    @SerializedName("isMiles")
    var isMiles = false

    @SerializedName("homeAlertNumberOfShows")
    var homeAlertNumberOfShows = HashMap<String, Int>()

    @SerializedName("environment")
    var environment = "production"

    @SerializedName("unRatedLastTicketId")
    var unRatedLastTicketId: String? = null

    @SerializedName("bookingCustomFieldStoredData")
    var bookingCustomFieldStoredData = HashMap<String, HashMap<String, String>>()

    /**
     * Nullable, so an explicit JSON null loads as null rather than false.
     */
    @SerializedName("isSubscribe")
    var isSubscribe: Boolean? = false

    @SerializedName("SubscribeJson")
    var subscribeJson: String? = null

    @SerializedName("sandBoxBranchId")
    var sandBoxBranchId: String? = null


    companion object {
        @JvmField
        var instance = AppConfiguration()

        fun getInstance(): AppConfiguration = instance

        @JvmStatic
        fun store(context: Context) {
            // Each call starts a new unbound scope, so overlapping stores are not ordered against
            // each other and are not cancelled with any screen.
            CoroutineScope(Dispatchers.IO).launch {
                DataStoreHelper.getDataStore().storeConfiguration(context)
            }
        }
    }
}
