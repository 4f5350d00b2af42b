/*
 * Models a queue ticket as Gson reads it from JSON, with nested types for the ticket's chat, time
 * changes, calculated wait, feedback, staff user, service group and log entries. Most fields have
 * private setters, so after parsing they change only through createFeedback, Feedback.setFeedback
 * and the public checkedInAt setter. The two enums map wire strings for transport type and status
 * to enum values through @SerializedName, and turn them into localized text or a drawable through
 * a Context. Equality and hashing rest on the id, the status and its time, and the ids of the
 * company, branch and service, while toString writes the whole ticket back out as JSON.
 */
package co.lorlevan.skiplino.Models

import android.content.Context
import android.graphics.drawable.Drawable
import co.lorlevan.skiplino.R
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Objects

/**
 * Cloneable so a caller can take a copy through clone.
 */
class Ticket : Cloneable {

    /**
     * Read from "_id"; equals returns false while this ticket's id is null.
     */
    @Expose
    @SerializedName("_id")
    var id: String? = null
        private set
    @Expose
    @SerializedName("customer")
    private var customer: Customer? = null
    @Expose
    @SerializedName("company")
    var company: Company? = null
        private set
    @Expose
    @SerializedName("branch")
    var branch: Branch? = null
        private set
    @Expose
    @SerializedName("transportType")
    private var transportType: TransportType? = null
    @Expose
    @SerializedName("service")
    var service: Service? = null
        private set
    @Expose
    @SerializedName("user")
    var user: User? = null
        private set
    @Expose
    @SerializedName("calculated")
    var calculated: Calculated? = null
        private set
    /**
     * The only top-level field with a public setter, so code outside the class can record the
     * check-in time after parsing.
     */
    @Expose
    @SerializedName("checkedInAt")
    var checkedInAt: String? = null
    @Expose
    @SerializedName("cover")
    private var cover: String? = null
    @Expose
    @SerializedName("groupOfService")
    var groupOfService: GroupOfServices? = null
        private set
    @Expose
    @SerializedName("_created_at")
    var createdAt: String? = null
        private set
    @Expose
    @SerializedName("statusCode")
    var status: Status? = null
        private set
    /**
     * Has no getter; only equals and hashCode read it, so two tickets with the same status but a
     * different status time are unequal.
     */
    @Expose
    @SerializedName("statusCodeAt")
    private var statusCodeAt: String? = null
    @Expose
    @SerializedName("log")
    var log: List<Log>? = null
        private set
    @Expose
    @SerializedName("ticketNumber")
    var ticketNumber: String? = null
        private set
    @Expose
    @SerializedName("time")
    var time: String? = null
        private set
    @Expose
    @SerializedName("chat")
    var chat: Chat? = null
        private set
    @Expose
    @SerializedName("feedback")
    var feedback: Feedback? = null
        private set
    @Expose
    @SerializedName("payment")
    var payment: Payments? = null
        private set
    @Expose
    @SerializedName("timeChanges")
    var timeChanges: TimeChanges? = null
        private set
    /**
     * Nullable despite the false default, so a JSON null here gives null rather than false and
     * callers must handle both.
     */
    @Expose
    @SerializedName("isAppointment")
    var isAppointment: Boolean? = false
        private set

    /**
     * Object.clone copies each field reference, so the copy shares its Company, Feedback, log list
     * and other nested objects with the original.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Creates the Feedback on the first call and stores it on this ticket, so later calls and
     * toString see the same instance that the caller fills through setFeedback.
     */
    fun createFeedback(): Feedback {
        if (feedback == null) {
            feedback = Feedback()
        }
        return feedback!!
    }

    /**
     * Matches on id, status, status time and the ids of company, branch and service. It returns
     * false whenever this ticket lacks any of those six values; a missing company, branch or
     * service on the other ticket compares as a null id.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj == null) {
            return false
        }
        if (obj is Ticket) {
            if (id != null && company != null && branch != null && service != null && statusCodeAt != null && status != null) {
                val mobTicket = obj
                return mobTicket.id == id && mobTicket.status == status && mobTicket.statusCodeAt == statusCodeAt && mobTicket.company?.id == company!!.id && mobTicket.branch?.id == branch!!.id && mobTicket.service?.id == service!!.id
            }
        }
        return false
    }

    /**
     * Replaces a missing transport type with NOT_AVAILABLE, so callers never receive null.
     */
    fun getTransportType(): TransportType {
        return if (transportType == null) TransportType.NOT_AVAILABLE else transportType!!
    }

    /**
     * Hashes the same six values that equals compares. A missing company, branch or service hashes
     * as null.
     */
    override fun hashCode(): Int {

        return Objects.hash(id, company?.id, branch?.id, service?.id, statusCodeAt, status)
    }

    override fun toString(): String {
        return Gson().toJson(this, Ticket::class.java)
    }

    enum class TransportType private constructor(private val type: String) {
        @SerializedName("walking")
        WALKING("walking"),
        @SerializedName("driving")
        DRIVING("driving"),
        @SerializedName("transit")
        TRANSIT("transit"),
        @SerializedName("N/A")
        NOT_AVAILABLE("N/A");

        override fun toString(): String {
            return type
        }

        /**
         * NOT_AVAILABLE has no branch of its own and gets the car drawable, the same as DRIVING.
         */
        fun getImage(context: Context): Drawable {
            var image: Drawable
            when (type) {
                "walking" -> image = context.resources.getDrawable(R.drawable.ic_walk)
                "driving" -> image = context.resources.getDrawable(R.drawable.ic_car)
                "transit" -> image = context.resources.getDrawable(R.drawable.is_bus)
                else -> image = context.resources.getDrawable(R.drawable.ic_car)
            }

            return image
        }

        /**
         * NOT_AVAILABLE falls to the else branch and gets the not-available string.
         */
        fun getValue(context: Context): String {
            return when (type) {
                "driving" -> context.resources.getString(R.string.Car)
                "walking" -> context.resources.getString(R.string.Walk)
                "transit" -> context.resources.getString(R.string.Transit)
                else -> context.resources.getString(R.string.notAvilable)
            }
        }
    }

    /**
     * toString() gives back the wire string, so NO_SHOW gives "no-show", while toString(context)
     * gives the localized label for each of the six values.
     */
    enum class Status private constructor(private val status: String) {
        @SerializedName("waiting")
        WAITING("waiting"),
        @SerializedName("called")
        CALLED("called"),
        @SerializedName("recalled")
        RECALLED("recalled"),
        @SerializedName("done")
        DONE("done"),
        @SerializedName("no-show")
        NO_SHOW("no-show"),
        @SerializedName("cancelled")
        CANCELLED("cancelled");

        override fun toString(): String {
            return status
        }

        fun toString(context: Context): String {
            return when (status) {
                "called" -> context.resources.getString(R.string.ticket_status_called)
                "recalled" -> context.resources.getString(R.string.ticket_status_recalled)
                "done" -> context.resources.getString(R.string.done)
                "cancelled" -> context.resources.getString(R.string.cancelled)
                "waiting" -> context.resources.getString(R.string.waiting)
                "no-show" -> context.resources.getString(R.string.no_show)
                else -> context.resources.getString(R.string.notAvilable)
            }
        }
    }

    /**
     * Chat connection details as delivered inside the ticket JSON; startedAt is parsed but has no
     * getter.
     */
    inner class Chat {

        @Expose
        @SerializedName("status")
        var status: String? = null
            private set
        @Expose
        @SerializedName("channel")
        var channel: String? = null
            private set
        @Expose
        @SerializedName("token")
        var token: String? = null
            private set
        @Expose
        @SerializedName("secure")
        var isSecure: Boolean = false
            private set
        @Expose
        @SerializedName("virgil")
        var virgil: Virgil? = null
            private set
        @Expose
        @SerializedName("startedAt")
        private val startedAt: String? = null

        /**
         * Holds an identity and token pair for each side of the chat, the customer and the staff
         * user.
         */
        inner class Virgil {

            @Expose
            @SerializedName("customer")
            var customer: users? = null
                private set
            @Expose
            @SerializedName("user")
            var user: users? = null
                private set

            inner class users {

                @Expose
                @SerializedName("identity")
                var identity: String? = null
                    private set
                @Expose
                @SerializedName("token")
                var token: String? = null
                    private set

            }
        }
    }

    inner class TimeChanges {

        @Expose
        @SerializedName("allowed")
        var isAllowed: Boolean = false
            private set
        @Expose
        @SerializedName("count")
        private val count: Int = 0

    }


    /**
     * Queue figures sent with the ticket; only waitingTime is readable, in whatever unit the JSON
     * carries.
     */
    inner class Calculated {

        @Expose
        @SerializedName("queueSize")
        private val queueSize: Int = 0
        @Expose
        @SerializedName("waitingTime")
        var waitingTime: Long = 0
            private set

    }

    inner class Feedback {

        @Expose
        @SerializedName("text")
        private var text: String? = null
        @Expose
        @SerializedName("rate")
        var rate: Int = 0
            private set
        @Expose
        @SerializedName("dateTime")
        private val dateTime: String? = null

        /**
         * Overwrites both values, so passing null text clears any earlier text.
         */
        fun setFeedback(rate: Int, text: String?) {
            this.rate = rate
            this.text = text
        }
    }

    /**
     * The staff user on the ticket, with the desk kept as a plain BaseModel.
     */
    inner class User : BaseModel() {

        @Expose
        @SerializedName("desk")
        var desk: BaseModel? = null
            private set

    }

    inner class GroupOfServices : BaseModel() {

        @Expose
        @SerializedName("mobileOptions")
        private var mobileOptions: MobileOptions? = null

        /**
         * When no options were parsed it builds a fresh MobileOptions without storing it, so
         * showAgentName reads as true and each such call returns a new object.
         */
        fun getMobileOptions(): MobileOptions {
            return if (mobileOptions == null) MobileOptions() else mobileOptions!!
        }

        inner class MobileOptions {

            @Expose
            @SerializedName("showAgentName")
            var showAgentName: Boolean = true
                private set

        }
    }

    /**
     * One entry of the ticket's history; code reuses Status, so log entries parse from the same
     * strings as statusCode.
     */
    inner class Log {

        @Expose
        @SerializedName("action")
        private val action: String? = null
        @Expose
        @SerializedName("by")
        private val by: User? = null
        @Expose
        @SerializedName("code")
        var code: Status? = null
            private set
        @Expose
        @SerializedName("at")
        var at: String? = null
            private set

    }
}
