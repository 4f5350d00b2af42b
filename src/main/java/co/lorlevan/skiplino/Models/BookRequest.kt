/*
 * Builds the JSON body for booking a ticket. The constructor fills the fields from the chosen
 * service, the selected AvailableTime slot, the transport type, the app language and the user's
 * current location, and toString serializes the result with Gson. printLOG writes the fields to
 * Logcat. analyticsLogger sends a "book" analytics event built partly from this request.
 */
package co.lorlevan.skiplino.Models

import android.content.Context
import android.util.Log

import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.StaticData.SingleCompanyMode

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Item: Data Class help us to handle BookRequest json
 */
internal class BookRequest(
    groupOfServiceId: String?,
    serviceId: String?,
    _transportType: Ticket.TransportType,
    availableTime: AvailableTime,
    options: HashMap<String?, String?>,
    isPremium: Boolean,
    isPremiumTicket: Boolean
) {
    @SerializedName("groupOfServiceId")
    @Expose
    var groupOfServiceId: String?

    @SerializedName("serviceId")
    @Expose
    var serviceId: String?

    @SerializedName("bookingFrom")
    @Expose
    var bookingFrom: String?

    @SerializedName("location")
    @Expose
    var location: Location? = null

    @SerializedName("time")
    @Expose
    var time: String?

    @SerializedName("distance")
    @Expose
    var distance: Double

    @SerializedName("duration")
    @Expose
    var duration: Double

    @SerializedName("isPremium")
    @Expose
    var isPremium: Boolean

    @SerializedName("isPremiumTicket")
    @Expose
    var isPremiumTicket: Boolean

    @SerializedName("transportType")
    @Expose
    var transportType: String?

    @SerializedName("language")
    @Expose
    var language: String?

    @SerializedName("options")
    @Expose
    var options: HashMap<String?, String?>?

    @SerializedName("isDeeplink")
    @Expose
    var isDeeplink = false

    /**
     * The init block runs after the property declarations above, so the Location created here
     * replaces the null initial value before printLOG can read it.
     */
    init {
        this.groupOfServiceId = groupOfServiceId
        this.serviceId = serviceId
        this.isPremium = isPremium
        this.isPremiumTicket = isPremiumTicket
        // Every request built here records "mobile" as its source.
        bookingFrom = "mobile"
        location = Location()
        // The slot's time, distance and duration are copied here, so later changes to that
        // AvailableTime do not change this request.
        time = availableTime.time
        distance = availableTime.travelDistance
        duration = availableTime.travelDuration
        transportType = _transportType.toString()
        language = OtherUtilises.getLang()
        // Copying into a new HashMap keeps later changes to the caller's map out of this request.
        this.options = HashMap(options)
        // Any non-null SingleCompanyMode.CompanyID marks the booking as a deeplink.
        if (SingleCompanyMode.CompanyID != null) isDeeplink = true
    }

    fun printLOG() {
        Log.i("Booking Data", " -------")
        Log.i("groupOfServiceId", ": $groupOfServiceId")
        Log.i("serviceId", ": $serviceId")
        Log.i("bookingFrom", ": $bookingFrom")
        // location is set in init, so the !! holds unless location is later set to null.
        Log.i("location lat", ": " + location!!.lat)
        Log.i("location log", ": " + location!!.lng)
        Log.i("distance", ": $distance")
        Log.i("duration", ": $duration")
        Log.i("isPremium", " : $isPremium")
        Log.i("transportType", ": $transportType")
        Log.i("time", ": $time")
        Log.i("language", ": $language")
        Log.i("is_deeplink", isDeeplink.toString())
        Log.i("options", ": $options")
        Log.i("Booking Data", " --- END ---")
    }

    /**
     * The serviceId parameter shadows the property and is the one logged here. Time, transport
     * type, language, deeplink flag, distance and groupOfServiceId come from this request.
     */
    fun analyticsLogger(
        context: Context?,
        companyId: String?,
        branchId: String?,
        serviceId: String?,
        companyName: String?,
        branchName: String?,
        serviceName: String?,
        product: String?,
        source: String?,
        ticketId: String?,
        isSuccess: Boolean
    ) {
        // createDataMap is called before the puts into the shared Analytics.data map, and
        // sendEvent follows with the "book" event name.
        Analytics.createDataMap()
        Analytics.data.put("company_id", companyId)
        Analytics.data.put("company_name", companyName)
        Analytics.data.put("branch_id", branchId)
        Analytics.data.put("branch_name", branchName)
        Analytics.data.put("service_id", serviceId)
        Analytics.data.put("service_name", serviceName)
        Analytics.data.put("product", product)
        Analytics.data.put("source", source)
        Analytics.data.put("time", time)
        Analytics.data.put("is_premium", isSuccess.toString())
        Analytics.data.put("transport_type", transportType)
        Analytics.data.put("ticket_id", ticketId)
        Analytics.data.put("language", language)
        Analytics.data.put("is_deeplink", isDeeplink.toString())
        Analytics.data.put("distance", "$distance ")
        Analytics.data.put("groupOfServiceId", groupOfServiceId)
        Analytics.sendEvent(context, "book", "")
    }

    override fun toString(): String {
        return Gson().toJson(this, BookRequest::class.java)
    }

    /**
     * Captures the user's longitude and latitude once, when the enclosing request is built. Later
     * moves are not reflected in the request.
     */
    inner class Location {
        @SerializedName("lng")
        @Expose
        var lng: Double

        @SerializedName("lat")
        @Expose
        var lat: Double

        init {
            lng = LocationService.userLocation.lng
            lat = LocationService.userLocation.lat
        }
    }
}
