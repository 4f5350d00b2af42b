/*
 * Chooses the small single-ticket layout for a valid customer with active tickets, and the empty
 * view otherwise; ParentWidgetProvider.onUpdate does all the binding.
 */
package co.lorlevan.skiplino.Widgets.Tickets

import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList

class SmallWidget : ParentWidgetProvider() {

    override fun getWidgetLayout(): Int {
        var layout = R.layout.widget_empty_view

        // Example: a valid customer with zero tickets falls to the next branch and gets the empty
        // view.
        if(Customer.isValidCustomer() && !ActiveTicketList.get().isNullOrEmpty() &&  ActiveTicketList.get()?.size!! > 0)
            layout = R.layout.widget_small_ticket
        else if(Customer.isValidCustomer() && ActiveTicketList.get().isNullOrEmpty())
            layout = R.layout.widget_empty_view
        else if(!Customer.isValidCustomer())
            layout = R.layout.widget_empty_view
        else layout = R.layout.widget_small_ticket


        return layout
    }
}
