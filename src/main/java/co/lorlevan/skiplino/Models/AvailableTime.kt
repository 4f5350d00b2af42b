/*
 * Represents one bookable time slot from JSON, with its premium flag, remaining count and travel
 * distance and duration. It turns lists of slots into display strings. toArray shows each slot
 * either as its 12-hour time alone or with the time left until it as well.
 */
package co.lorlevan.skiplino.Models

import android.content.Context

import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils
import co.lorlevan.skiplino.R

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Date
import java.util.Locale

internal class AvailableTime {
    @SerializedName("time")
    @Expose
    var time: String? = null

    @SerializedName("isPremium")
    @Expose
    var isPremium = false

    @SerializedName("remaining")
    @Expose
    var remaining = 0

    @SerializedName("travelDistance")
    @Expose
    var travelDistance = 0.0

    @SerializedName("travelDuration")
    @Expose
    var travelDuration = 0.0

    // Time left until this slot, with localized unit labels when a context is given
    fun getDuration(context: Context?): Any {
        // Unit labels come from the time_units string array when a context is given, otherwise
        // from the fixed labels s, m and h.
        return if (context != null) {
            DateUtils.getTimeDuration(Date(), DateUtils.parseDate(time), context.resources.getStringArray(R.array.time_units))
        } else {
            DateUtils.getTimeDuration(Date(), DateUtils.parseDate(time), arrayOf("s", "m", "h"))
        }
    }

    //format with 12h
    val displayTime: String
        get() = DateUtils.formatDate(time, Constants.TIME_FORMAT_12H)

    companion object {
        @JvmStatic
        fun toArray(availableTime: List<AvailableTime>, forceDisplay: Boolean, context: Context): Array<String?> {
            // The result is index-aligned with the input list, with one string per slot.
            val displayTimes = arrayOfNulls<String>(availableTime.size)
            for (i in availableTime.indices) {
                val time = DateUtils.parseDate(availableTime[i].time)
                // This reads as (parsed time and a difference above 12, measured in one-hour units
                // of 60*60*1000 ms) or forceDisplay. So forceDisplay always shows the plain time,
                // and a time that fails to parse takes the else branch.
                if (time != null && DateUtils.getDifference(Date(), time, 60 * 60 * 1000) > 12 || forceDisplay) {
                    displayTimes[i] = availableTime[i].displayTime
                } else {
                    // Other slots fill the available_time_slot pattern with the 12-hour time and
                    // then getDuration's result.
                    displayTimes[i] = String.format(Locale.getDefault(), context.resources.getString(R.string.available_time_slot), availableTime[i].displayTime, availableTime[i].getDuration(context))
                }
            }
            return displayTimes
        }
    }
}
