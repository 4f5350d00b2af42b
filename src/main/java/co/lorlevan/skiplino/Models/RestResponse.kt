/*
 * Generic response envelope holding a message, a status code and a typed data payload, which
 * prints itself as JSON through Gson.
 */
package co.lorlevan.skiplino.Models

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RestResponse<T> {
    @SerializedName("msg")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: T? = null

    @SerializedName("statusCode")
    @Expose
    var statusCode = 0
    override fun toString(): String {
        return Gson().toJson(this, RestResponse::class.java)
    }
}
