/*
 * Holds the customer's finished tickets in a process-wide LiveData, refreshed by load() from the
 * tickets-by-status endpoint with status "finished". Single-company mode keeps only tickets whose
 * company id equals SingleCompanyMode.CompanyID, and set() turns null into an empty list. update()
 * edits the stored list in place and re-posts it so observers are notified.
 */
package co.lorlevan.skiplino.StaticData

import android.content.Context

import androidx.lifecycle.MutableLiveData

import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.Models.Ticket

import com.orhanobut.logger.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryTicketList {
    companion object {
        @JvmField
        var list: MutableLiveData<List<Ticket>> = MutableLiveData()
        /**
         * Read-only view of the same value that get() returns, for callers that prefer a property.
         */
        val ticketsList: List<Ticket>? get() = list.value

        /**
         * Null becomes an empty list, so after any set() the value is non-null; the list is stored
         * without copying.
         */
        fun set(list: List<Ticket>?) {
            if (list != null)
                this.list.value = list
            else
                this.list.value = ArrayList()
        }

        @JvmStatic
        fun get(): List<Ticket>? {
            return list.value
        }

        @JvmStatic
        fun update(old_ticket: Ticket, ticket: Ticket?) {
            val index = get()?.indexOf(old_ticket)
            index?.let {
                if (index != -1) {
                    (get() as? MutableList<Ticket?>)?.removeAt(it)
                    (get() as? MutableList<Ticket?>)?.add(it, ticket)
                } else {
                    (get() as? MutableList<Ticket?>)?.add(ticket)
                }
                // Re-post the current value so that observers are notified
                list.value = list.value
            }
        }

        fun setToNull() {
            list.value = null
        }

        /**
         * Requests only when the customer is valid. FailureHandler runs only on a transport
         * failure, while an invalid response stores an empty list.
         */
        fun load(context: Context?, FailureHandler: () -> Unit) {
            if (Customer.isValidCustomer()) {
                ApiService.getInstance().getTicketsByStatus(
                    "finished", OtherUtilises.getLang(),
                    20
                ).enqueue(object : Callback<RestResponse<List<Ticket>>> {
                    override fun onFailure(call: Call<RestResponse<List<Ticket>>>, t: Throwable) {
                        FailureHandler.invoke()
                        OtherUtilises.nonCrashException(
                            context,
                            Exception("API Failure #getTicketsByStatus(finished)"),
                            "API Failure #getTicketsByStatus(finished)",
                            call.request().toString()
                        )
                        Logger.w("API Failure #getTicketsByStatus(finished)")
                    }


                    override fun onResponse(
                        call: Call<RestResponse<List<Ticket>>>,
                        response: Response<RestResponse<List<Ticket>>>
                    ) {
                        if (response.isSuccessful && response.body()?.statusCode == 200)
                            // The outer if/else pairs the success check with the else below; this
                            // inner if/else chooses between filtering and storing the data as is.
                            if (SingleCompanyMode.CompanyID != null) {
                                val tickets = ArrayList<Ticket>()
                                response.body()?.data?.forEach {
                                    if (it.company?.id == SingleCompanyMode.CompanyID)
                                        tickets.add(it)
                                }
                                set(tickets)
                            } else
                                set(response.body()!!.data)
                        else {
                            set(null)
                            OtherUtilises.nonCrashException(
                                context,
                                Exception("Invalid API Response #getTicketsByStatus(finished)"),
                                "Invalid API Response #getTicketsByStatus(finished)",
                                call.request().toString()
                            )
                            Logger.w("Invalid API Response #getTicketsByStatus(finished)")
                        }
                    }
                })
            }
        }


    }
}
