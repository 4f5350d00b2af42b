/*
 * Holds the customer's waiting tickets in a process-wide LiveData and refreshes it from the API.
 * load() requests tickets with status "waiting" and, in single-company mode, keeps only those
 * whose company id equals SingleCompanyMode.CompanyID, then stores them through set(). update()
 * swaps one ticket inside the stored list and re-posts the value. get() returns a reversed copy
 * while getOrdered() returns the stored list itself, so in-place edits go through getOrdered().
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

class ActiveTicketList {
    companion object {
        @JvmField
        var list: MutableLiveData<List<Ticket>> = MutableLiveData()

        /**
         * A null list is stored as an empty list, so after set() the value is never null; the
         * given list is stored as is, without copying.
         */
        fun set(list: List<Ticket>?) {
            if (list != null) {
                this.list.value = list
            } else {
                this.list.value = ArrayList()
            }
        }

        // Returns the tickets in reverse of the stored order; getOrdered() keeps the stored order
        @JvmStatic
        fun get(): List<Ticket>? {
            // Example: stored [A, B, C] is returned as [C, B, A]; a null or empty value is
            // returned unchanged.
            return if (!list.value.isNullOrEmpty())
                list.value?.reversed() as MutableList<Ticket>
            else
                list.value
        }

        fun getOrdered(): List<Ticket>? {
            return list.value
        }


        fun update(old_ticket: Ticket, newTicket: Ticket) {
            // The index is null when no list is stored, in which case nothing changes and
            // observers are not notified; indexOf matches by equals.
            val index = getOrdered()?.indexOf(old_ticket)
            index?.let {
                // If found, the new ticket takes the old one's position; if not, it is appended.
                // Both edits take effect only when the stored list is mutable at runtime.
                if (index != -1) {
                    (getOrdered() as? MutableList<Ticket>)?.removeAt(it)
                    (getOrdered() as? MutableList<Ticket>)?.add(it, newTicket)
                } else {
                    (getOrdered() as? MutableList<Ticket>)?.add(newTicket)
                }
                // Needed because changing the list in place does not by itself trigger LiveData
                // observers.
                list.notifyObserver()
            }
        }

        fun setToNull() {
            list.value = null
        }

        // Re-posts the current value so that observers are notified
        fun <T> MutableLiveData<T>.notifyObserver() {
            this.value = this.value
        }

        /**
         * Does nothing unless the customer is valid. FailureHandler runs only on a transport
         * failure, while an unsuccessful or non-200 response stores an empty list instead.
         */
        fun load(context: Context?, FailureHandler: () -> Unit) {
            if (Customer.isValidCustomer()) {
                ApiService.getInstance().getTicketsByStatus("waiting", OtherUtilises.getLang())
                    .enqueue(object : Callback<RestResponse<List<Ticket>>> {
                        override fun onFailure(call: Call<RestResponse<List<Ticket>>>, t: Throwable) {
                            FailureHandler.invoke()
                            OtherUtilises.nonCrashException(
                                context,
                                Exception("API Failure #getTicketsByStatus(waiting)"),
                                "API Failure #getTicketsByStatus(waiting)",
                                call.request().toString()
                            )
                            Logger.w("API Failure #getTicketsByStatus(waiting)")
                        }

                        override fun onResponse(
                            call: Call<RestResponse<List<Ticket>>>,
                            response: Response<RestResponse<List<Ticket>>>
                        ) {
                            if (response.isSuccessful && response.body()?.statusCode == 200) {
                                if (SingleCompanyMode.CompanyID != null) {
                                    val tickets = ArrayList<Ticket>()
                                    response.body()?.data?.forEach {
                                        if (it.company?.id == SingleCompanyMode.CompanyID)
                                            tickets.add(it)
                                    }
                                    set(tickets)
                                } else {
                                    set(response.body()!!.data)
                                }
                                if (get()!!.isEmpty())
                                    set(ArrayList<Ticket>())

                            } else {
                                set(null)
                                OtherUtilises.nonCrashException(
                                    context,
                                    Exception("Invalid API Response #getTicketsByStatus(waiting)"),
                                    "Invalid API Response #getTicketsByStatus(waiting)",
                                    call.request().toString()
                                )
                                Logger.w("Invalid API Response #getTicketsByStatus(waiting)")
                            }
                        }
                    })
            }
        }
    }
}
