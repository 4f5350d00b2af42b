/*
 * Holds a named point with latitude, longitude, country code and a custom flag, exposed to Java as
 * plain fields.
 */
package co.lorlevan.skiplino.Models

class UserLocation {
    @JvmField
    var locationName: String? = null
    @JvmField
    var lat: Double = 0.toDouble()
    @JvmField
    var lng: Double = 0.toDouble()

    constructor() {

    }


    /**
     * Takes lng before lat, so positional callers pass longitude second.
     */
    constructor(locationName: String, lng: Double, lat: Double,
                countryCode: String, isCustom: Boolean) {
        this.countryCode = countryCode
        this.locationName = locationName
        this.lat = lat
        this.lng = lng
        this.isCustom = isCustom
    }

    /**
     * Example: lat 1.5, lng 2.0 and no country or name give "lat: 1.5 lng: 2.0 isCustom: false "
     * with a trailing space.
     */
    override fun toString(): String {
        var ret: String = ""
        ret += "lat: " + lat + " "
        ret += "lng: " + lng + " "
        ret += "isCustom: " + isCustom + " "
        if (countryCode != null) {
            ret += "countryCode: " + countryCode + " "
        }
        if (locationName != null) {
            ret += "locationName: " + locationName + " "
        }
        return ret
    }

    @JvmField
    var countryCode: String? = null

    @JvmField
    var isCustom: Boolean = false

}
