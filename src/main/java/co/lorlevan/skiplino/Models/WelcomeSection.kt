/*
 * Builds the ordered list of welcome cards for the main screen, each with an id, a localized title
 * and text, a color and a drawable taken from the activity's resources. CreateTheList reads the
 * customer's login state, Google Play services availability and the active and history ticket
 * lists, then adds up to three cards in the fixed order "01", "02", "03".
 */
package co.lorlevan.skiplino.Models

import android.graphics.drawable.Drawable
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList
import co.lorlevan.skiplino.StaticData.HistoryTicketList
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class WelcomeSection(@JvmField var id: String?, @JvmField var title: String?, @JvmField var text: String?, @JvmField var color: Int, @JvmField var img: Drawable?) {
    companion object {

        @JvmStatic
        fun CreateTheList(activity: MainActivity?): ArrayList<WelcomeSection>? {
            // A null activity gives null rather than an empty list, so callers must check for it.
            if (activity == null) {
                return null
            }
            val welcomeSections = ArrayList<WelcomeSection>()

            val logged = Customer.isValidCustomer() && Customer.isValidCustomer()

            // Card "01" asks for profile completion only when the customer is logged in, Google
            // Play services are available and the name is null or empty.
            if (logged && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
                if (Customer.instance?.name == null ||
                        Customer.instance!!.name!!.isEmpty()) {
                    val title = activity.resources.getString(R.string.welcome_title_complete_your_profile)
                    val text = activity.resources.getString(R.string.welcome_text_complete_your_profile)
                    val color = activity.resources.getColor(R.color.welcome_complete_your_profile)
                    val drawable = activity.resources.getDrawable(R.drawable.complete_profile)
                    welcomeSections.add(WelcomeSection("01", title, text, color, drawable))
                }
            }

            // Shown to guests, and to logged-in customers without any active or past ticket
            if (!logged || (HistoryTicketList.get() != null && ActiveTicketList.get() != null
                    && ActiveTicketList.get()!!.isEmpty() && HistoryTicketList.get()!!.isEmpty())) {
                // For a logged-in customer, a null active or history list keeps card "02" out, so
                // it appears only once both lists are loaded and empty.
                val title = activity.resources.getString(R.string.welcome_title_book_your_first_ticket)
                val text = activity.resources.getString(R.string.welcome_text_book_your_first_ticket)
                val color = activity.resources.getColor(R.color.welcome_booked_your_first_ticket)
                val drawable = activity.resources.getDrawable(R.drawable.first_ticket)
                welcomeSections.add(WelcomeSection("02", title, text, color, drawable))
            }

            // Card "03" is added on every call, so a non-null result always holds at least one
            // card; a logged-in customer with a name and one past ticket gets only "03".
            run {
                val title = activity.resources.getString(R.string.welcome_title_invite_your_friends)
                val text = activity.resources.getString(R.string.welcome_text_invite_your_friends)
                val color = activity.resources.getColor(R.color.welcome_invite_your_friends)
                val drawable = activity.resources.getDrawable(R.drawable.invite_friends)
                welcomeSections.add(WelcomeSection("03", title, text, color, drawable))
            }
            return welcomeSections
        }
    }
}
