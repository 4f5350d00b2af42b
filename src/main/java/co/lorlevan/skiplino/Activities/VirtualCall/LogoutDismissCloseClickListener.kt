/*
 * Routes clicks from three different screens through one handler: each constructor stores a case
 * number in classId and the owner in f0, and onClick casts f0 back by that number. From the
 * profile screen it logs out, but first warns when active tickets belong to the configured branch
 * list. From a dialog it dismisses that dialog, and from registration it closes the activity.
 */
package co.lorlevan.skiplino.Activities.VirtualCall

import android.view.View

import co.lorlevan.skiplino.Activities.Main.Profile.ProfileFragment
import co.lorlevan.skiplino.Activities.Main.Profile.ProfileFragmentClickListener
import co.lorlevan.skiplino.Activities.Registration.RegistrationActivity
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.Ticket
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList

class LogoutDismissCloseClickListener : View.OnClickListener {
        /**
         * Zero matches no case in onClick. Each constructor sets 1, 2 or 3, and f0 always holds an
         * owner of the matching type.
         */
        private var classId: Int = 0
        private  var f0:Any

        constructor(listener: ProfileFragment) : super() {
            classId = 1
            f0 = listener
        }
        constructor(listener: Dialogs) : super() {
            classId = 2
            f0 = listener
        }
    constructor(listener: RegistrationActivity) : super() {
        classId = 3
        f0 = listener
    }
        override fun onClick(v: View) {
            when (classId) {
                1 -> {
                    val myProfileFragment = this.f0 as ProfileFragment
                    try {
                val warningTickets = java.util.ArrayList<String>()
                // Tickets are checked only while cancelOnLogin is active. A ticket is listed when
                // its branch id is in includedBranchesIds and it has a ticket number.
                if (Constants.appVersion.tickets!!.cancelOnLogin!!.active) {
                    val activeTicketList: List<Ticket> = ActiveTicketList.get()!!
                    for (ticket in activeTicketList) {
                        if (Constants.appVersion.tickets!!.cancelOnLogin!!.includedBranchesIds!!
                                .contains(
                                    ticket.branch?.id!!
                                )
                        ) ticket.ticketNumber
                            ?.let { warningTickets.add(it) }
                    }
                }
                if (warningTickets.isNotEmpty()) {
                    val dialogs = Dialogs(myProfileFragment.requireContext())
                    // The cancel button wraps this same dialog in the dialog case of this class,
                    // so it only dismisses. The other button hands the fragment to
                    // ProfileFragmentClickListener, and logout() is not called here.
                    dialogs.CustomDialogWith2Btn(
                        myProfileFragment.resources.getString(R.string.Warning),
                        String.format(
                            myProfileFragment.resources.getString(R.string.Warning_tickets_logout),
                            myProfileFragment.ArrayToStrList(warningTickets)
                        ),
                        LogoutDismissCloseClickListener(dialogs),
                        myProfileFragment.resources.getString(R.string.btn_cancel), ProfileFragmentClickListener(myProfileFragment,1),
                        myProfileFragment.resources.getString(R.string.btn_logout)
                    )
                    // Returning leaves the rest to the dialog's buttons.
                    return
                }
                // Reached only when no listed ticket was found, including when cancelOnLogin is
                // inactive.
                myProfileFragment.logout()
            } catch (e: java.lang.Exception) {
                myProfileFragment.logout()
            }
                }
                // Only dismisses; the dialog's other button is wired separately.
                2 -> {
                    val myDialogs = this.f0 as Dialogs
                    myDialogs.dismissDialog()
                }
                3 -> {
                    val myRegistrationActivity = this.f0 as RegistrationActivity
                    myRegistrationActivity.close()
                }
            }
        }
}
