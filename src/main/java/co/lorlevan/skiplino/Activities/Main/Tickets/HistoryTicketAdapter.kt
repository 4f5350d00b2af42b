/*
 * Binds each ticket in the shared static history list into a swipeable row showing the company
 * logo, branch, company and service names, a coloured status, a rating or rate button, and an
 * optional relative-date header. getItemCount and every bind read the same static list by position
 * through getTicket, so the list must not shrink between counting and binding. Tapping a row opens
 * TicketActivity with the ticket as JSON. The book button opens BookingActivity, and the rate
 * button opens a rating dialog.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.lorlevan.skiplino.Activities.Booking.BookingActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.SwipeRevealLayout.ViewBinderHelper
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Ticket
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.HistoryTicketList
import co.lorlevan.skiplino.databinding.CellHistoryTicketBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * A limit of 0 means no cap. headerFlag decides whether rows show date headers.
 */
class HistoryTicketAdapter(val context: Context, val limit: Int, var headerFlag: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the open or closed swipe state, keyed by the ticket id passed with each row's layout
     * in onBindViewHolder.
     */
    val viewBinderHelper = ViewBinderHelper()

    /**
     * With 12 tickets, a limit of 5 gives 5 and a limit of 0 gives 12. A null list gives 0.
     */
    override fun getItemCount(): Int {
        // A non-zero limit caps the number of shown tickets
        return if (HistoryTicketList.ticketsList != null) if (limit != 0 && HistoryTicketList.ticketsList!!.size > limit) limit else HistoryTicketList.ticketsList!!.size else 0
    }

    /**
     * Holders are made non-recyclable because this method sets views such as BookLayout and date
     * to GONE but never back to VISIBLE. A reused row would keep those hidden views.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        /* don't remove this line */
        (holder as ViewHolder).setIsRecyclable(false)
        val binding = holder.binding

        if (i < HistoryTicketList.ticketsList!!.size) {
            // Ties this row's swipe state to the ticket's id rather than to the view.
            viewBinderHelper.bind(binding.swipeRevealLayout, getTicket(i).id)
        }

        // Hint the swipe gesture on the first ticket the first time tickets are viewed
        if (AppConfiguration.instance.isFirstTimeViewTickets) {
            // The flag is cleared and stored before the position check. If the first row bound is
            // not position 0, the hint never plays.
            AppConfiguration.instance.isFirstTimeViewTickets = false
            AppConfiguration.store(context)
            if (i == 0) {
                // Both delays count from bind time, so the row opens at 250 ms and closes at 1000
                // ms.
                run { Handler().postDelayed(Runnable { binding.swipeRevealLayout.open(true) }, 250) }
                run { Handler().postDelayed(Runnable { binding.swipeRevealLayout.close(true) }, 1000) }
            }
        }

        // Position i is captured at bind time. This is valid because the holder is never reused
        // for another position.
        binding.row.setOnClickListener {
            val intent = Intent(context, TicketActivity::class.java)
            // The ticket goes as Gson JSON along with its position.
            intent.putExtra("Ticket", Constants.gson.toJson(HistoryTicketList.ticketsList!![i]))
            intent.putExtra("Ticket_position", i)
            context.startActivity(intent)
        }

        // Shows the progress drawable while loading and the app logo if the load fails.
        val options = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_skiplino_white)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform()
        Glide.with(context).load(getTicket(i).company?.logo).apply(options).into(binding.CompanyLogo)

        binding.BranchName.text = getTicket(i).branch?.name
        binding.CompanyName.text = getTicket(i).company?.name
        binding.ServiceName.text = getTicket(i).service?.name
        binding.ticketStatus.text = getTicket(i).status?.toString(context)
        // Status is matched by its plain toString text: "cancelled" shows red, "done" shows green,
        // and anything else shows dark gray.
        if (HistoryTicketList.ticketsList!![i].status?.toString() == "cancelled")
            binding.ticketStatus.setTextColor(Color.RED)
        else if (getTicket(i).status?.toString() == "done")
            binding.ticketStatus.setTextColor(context.resources.getColor(R.color.green))
        else
            binding.ticketStatus.setTextColor(Color.DKGRAY)

        // A ticket with feedback shows its stored rate in the rating bar instead of the rate
        // button.
        if (getTicket(i).feedback != null) {
            binding.rateLayout.visibility = View.GONE
            binding.myRatingBar.visibility = View.VISIBLE
            binding.myRatingBar.rating = getTicket(i).feedback!!.rate.toFloat()
        } else if (getTicket(i).feedback == null) {
            binding.myRatingBar.visibility = View.GONE
            binding.ticketStatus.visibility = View.VISIBLE
        } else if (getTicket(i).status == Ticket.Status.NO_SHOW || getTicket(i).status == Ticket.Status.CANCELLED) {
            binding.rateLayout.visibility = View.GONE
            binding.ticketStatus.visibility = View.VISIBLE
            binding.myRatingBar.visibility = View.GONE
        }

        // The book button hides only when a branch exists and disallows booking. With no branch it
        // stays visible.
        if (getTicket(i).branch != null) {
            if (!getTicket(i).branch?.isAllowBook!!) {
                binding.BookLayout.visibility = View.GONE
            }
        }

        // When the previous ticket has the same relative-time text, for example both "2 days ago",
        // this row's header is hidden. Grouping therefore depends on the list order.
        if (headerFlag) {
            binding.date.text = android.text.format.DateUtils.getRelativeTimeSpanString(DateUtils.parseDate(getTicket(i).createdAt)!!.time)
            if (i - 1 >= 0) {
                val currentDate = android.text.format.DateUtils.getRelativeTimeSpanString(DateUtils.parseDate(getTicket(i - 1).createdAt)!!.time)
                val lastDate = android.text.format.DateUtils.getRelativeTimeSpanString(DateUtils.parseDate(getTicket(i).createdAt)!!.time)
                if (currentDate == lastDate) binding.date.visibility = View.GONE
            }
        } else binding.date.visibility = View.GONE

        // Any status other than DONE hides both rating views, overriding the feedback branch
        // above.
        if (getTicket(i).status != Ticket.Status.DONE) {
            binding.rateLayout.visibility = View.GONE
            binding.myRatingBar.visibility = View.GONE
        }
        binding.rateLayout.setOnClickListener { Dialogs(context).RateDialog(getTicket(i)) }

        // Passes the branch and company details so booking can start from this history entry.
        binding.BookLayout.setOnClickListener {
            val intent = Intent(context, BookingActivity::class.java)
            intent.putExtra("Source", "history")
            intent.putExtra("BranchID", HistoryTicketList.ticketsList!![i].branch?.id)
            intent.putExtra("BranchName", HistoryTicketList.ticketsList!![i].branch?.name)
            intent.putExtra("CompanyName", HistoryTicketList.ticketsList!![i].company?.name)
            intent.putExtra("CompanyLogo", HistoryTicketList.ticketsList!![i].company?.logo)
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // The view is inflated without attaching, because RecyclerView adds it to the parent
        // itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_history_ticket, parent, false)
        val binding = CellHistoryTicketBinding.bind(view)
        return ViewHolder(binding)
    }

    private fun getTicket(i: Int): Ticket {
        // Asserts that the static list is non-null. i must be within its size.
        return HistoryTicketList.ticketsList!![i]
    }

    inner class ViewHolder(val binding: CellHistoryTicketBinding) : RecyclerView.ViewHolder(binding.root)
}
