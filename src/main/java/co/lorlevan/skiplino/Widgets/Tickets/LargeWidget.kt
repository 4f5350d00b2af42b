/*
 * Chooses the large ticket widget's layout from whether the customer is valid and how many active
 * tickets there are.
 */
package co.lorlevan.skiplino.Widgets.Tickets

import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList

class LargeWidget: ParentWidgetProvider() {

    /**
     * Read once when the provider is created. getWidgetLayout checks emptiness on a fresh
     * ActiveTicketList.get() but checks size on this captured list.
     */
    override val activeTickets = ActiveTicketList.get()

    /**
     * Example: a valid customer with one ticket gets widget_large_ticket and with three gets the
     * list layout. With no tickets, or an invalid customer, the result is the empty view.
     */
    override fun getWidgetLayout(): Int {

        if (Customer.isValidCustomer() && !ActiveTicketList.get().isNullOrEmpty() && activeTickets!!.size == 1) {
            return R.layout.widget_large_ticket
        }

        if (Customer.isValidCustomer() && !ActiveTicketList.get().isNullOrEmpty() && activeTickets!!.size > 1) {
            return R.layout.widget_large_tickets_list
        }

        if (Customer.isValidCustomer() && ActiveTicketList.get().isNullOrEmpty()) {
            return R.layout.widget_empty_view
        }

        if (!Customer.isValidCustomer()) {
            return R.layout.widget_empty_view
        }

        return R.layout.widget_large_ticket
    }

}
