/*
 * Gson-mapped payment record with request and reference IDs, amount, currency, discount, card and
 * ticket details, and company, branch and service as plain BaseModel references. The status field
 * is a Status enum whose lowercase constant names match the JSON values. Its getter never returns
 * null and substitutes NOT_AVAILABLE instead. Status can render itself either as the raw value or,
 * given a Context, as a localized string resource.
 */
package co.lorlevan.skiplino.Models

import android.content.Context

import co.lorlevan.skiplino.R

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Payments : BaseModel() {
    @SerializedName("requestId")
    @Expose
    var requestId: String? = null


    @SerializedName("referenceNo")
    @Expose
    var referenceNo: String? = null


    @SerializedName("url")
    @Expose
    var url: String? = null

    @SerializedName("amount")
    @Expose
    var amount = 0.0

    @SerializedName("currency")
    @Expose
    var currency: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("network")
    @Expose
    var network: String? = null


    @SerializedName("ticketNumber")
    @Expose
    var ticketNumber: String? = null

    @SerializedName("ticketId")
    @Expose
    var ticketId: String? = null

    @SerializedName("_created_at")
    @Expose
    var _created_at: String? = null

    @SerializedName("_updated_at")
    @Expose
    var _updated_at: String? = null

    @SerializedName("company")
    @Expose
    var company: BaseModel? = null

    @SerializedName("branch")
    @Expose
    var branch: BaseModel? = null

    @SerializedName("service")
    @Expose
    var service: BaseModel? = null

    @SerializedName("status")
    @Expose
    var status: Status? = null
        get() {
            return if (field == null) Status.NOT_AVAILABLE else field
        }

    @SerializedName("discount")
    @Expose
    var discount = 0.0

    @SerializedName("cardType")
    @Expose
    var cardType: String? = null

    /**
     * Constants are lowercase so that Gson, which matches enum constants by name when they carry
     * no SerializedName, maps JSON strings such as paid directly.
     */
    enum class Status(private val status: String?) {
        requested("requested"),
        paid("paid"),
        pending("pending"),
        failed("failed"),
        NOT_AVAILABLE("N/A");

        override fun toString(): String {
            return status ?: "N/A"
        }

        /**
         * Chooses a string resource by the raw value; NOT_AVAILABLE, whose value N/A matches no
         * branch, falls through to the notAvilable resource.
         */
        fun toString(context: Context): String {
            return when (status) {
                "failed" -> context.resources.getString(R.string.failed)
                "pending" -> context.resources.getString(R.string.pending)
                "paid" -> context.resources.getString(R.string.paid)
                "requested" -> context.resources.getString(R.string.requested)
                else -> context.resources.getString(R.string.notAvilable)
            }
        }
    }
}
