/*
 * Shows the shared ActiveTicketList as ticket cards in a RecyclerView and keeps a live countdown
 * on each card. onBindViewHolder fills the text fields and logo, then chooses a display by status.
 * Waiting tickets get a WaitingCountDownTimer, or a RestartedWaitingCountDownTimer on a later
 * bind. Called, recalled and done tickets get a full bar, plus a CallEndCountDownTimer for scan
 * bookings. Timers are kept in CountDownTimerMap by ticket id and call back into
 * getProgressNextStep and context. _notifyDataSetChanged stops them all before a full redraw.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.ActiveTicketList;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TicketAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Holds at most one timer per ticket id. Each put in onBindViewHolder comes after the stored
     * timer for that id has been cancelled and removed, so two timers never write into one card
     * for the same ticket.
     */
    public Map<String, CountDownTimer> CountDownTimerMap = new HashMap<>();

    public TicketAdapter(Context context) {
        this.context = context;
    }

    /**
     * Cancels and drops every stored timer before RecyclerView rebinds all rows. As a result, the
     * rebind starts each WAITING ticket with a fresh WaitingCountDownTimer rather than the
     * restarted kind.
     */
    public void _notifyDataSetChanged() {

        if (CountDownTimerMap != null) {
            for (Map.Entry<String, CountDownTimer> CountDownTimer : CountDownTimerMap.entrySet()) {

                CountDownTimer.getValue().cancel();

            }
            CountDownTimerMap.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (ActiveTicketList.get() != null) {
            return ActiveTicketList.get().size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_ticket, parent, false);
        return new ViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolders h = (ViewHolders) holder;
        // The holder is kept out of the recycle pool, so the timer holding it keeps writing to
        // this ticket's card and not to a card rebound for another position.
        h.setIsRecyclable(false);

        h.TicketStatus.setText(ActiveTicketList.get().get(position).getStatus().toString(context));
        h.TicketNumber.setText(ActiveTicketList.get().get(position).getTicketNumber());

        // When DateUtils.isWithinDay accepts the ticket time against now, only the 12-hour time is
        // shown; otherwise date and time are shown. A null from formatDate leaves the field empty.
        if (DateUtils.isWithinDay(DateUtils.parseDate(ActiveTicketList.get().get(position).getTime()), new Date())) {
            String time = DateUtils.formatDate(ActiveTicketList.get().get(position).getTime(), Constants.TIME_FORMAT_12H);
            h.TicketTime.setText(time != null ? time : "");
        } else {
            String date = DateUtils.formatDate(ActiveTicketList.get().get(position).getTime(), Constants.DATE_TIME_FORMAT_12H);
            h.TicketTime.setText(date != null ? date : "");
        }

        Glide.with(context).load(ActiveTicketList.get().get(position).getCompany().getLogo()).into(h.CompanyLogo);
        h.ServiceName.setText(ActiveTicketList.get().get(position).getService().name);
        h.BranchName.setText(ActiveTicketList.get().get(position).getCompany().name);
        h.BranchLocation.setText(ActiveTicketList.get().get(position).getBranch().name);

        Ticket ticket = ActiveTicketList.get().get(position);
        if (ticket != null) {
            if (ticket.getStatus().equals(Ticket.Status.WAITING)) {
                Date ticketTime = DateUtils.parseDate(ticket.getTime());
                Date ticketCreate = DateUtils.parseDate(ticket.getCreatedAt());
                // On the first bind, the timer runs for the milliseconds DateUtils.getDifference
                // gives from now to the ticket time. On later binds, the stored timer is cancelled
                // and a RestartedWaitingCountDownTimer starts with a newly computed span.
                if (!CountDownTimerMap.containsKey(ticket.getId())) {
                    CountDownTimerMap.put(ticket.getId(), new WaitingCountDownTimer(this, DateUtils.getDifference(new Date(), ticketTime), 1000L, ticket, ticketTime, ticketCreate, h).start());
                } else if (CountDownTimerMap.containsKey(ticket.getId())) {
                    CountDownTimerMap.get(ticket.getId()).cancel();
                    CountDownTimerMap.remove(ticket.getId());
                    CountDownTimerMap.put(ticket.getId(), new RestartedWaitingCountDownTimer(this, DateUtils.getDifference(new Date(), ticketTime), 1000L, ticket, ticketTime, ticketCreate, h).start());
                }
            } else if ((ticket.getStatus().equals(Ticket.Status.CALLED) || ticket.getStatus().equals(Ticket.Status.RECALLED)) || ticket.getStatus().equals(Ticket.Status.DONE)) {
                if (CountDownTimerMap.containsKey(ticket.getId())) {
                    CountDownTimerMap.get(ticket.getId()).cancel();
                    CountDownTimerMap.remove(ticket.getId());
                }

                ObjectAnimator.ofInt(h.progressTimeLeft, "progress", new int[]{h.progressTimeLeft.getProgress(), 100}).setDuration(500L).start();
                h.TimeLeft.setText(R.string.msg_ticket_timer_finished);

                // For scan bookings, a CallEndCountDownTimer replaces the finished text with a
                // countdown to the end of the appointment duration.
                if (ticket.getService() != null && ticket.getService().getBookingOptions() != null && ticket.getService().getBookingOptions().scan != null && ticket.getService().getBookingOptions().scan.active) {
                    Date ticketTime = DateUtils.parseDate(ticket.getTime());
                    // The call time starts out equal to the ticket time. If the log has no called
                    // entry, after() is false and the full duration applies.
                    Date TicketCallDateTime = DateUtils.parseDate(ticket.getTime());

                    // The last "called" log entry marks the actual call time
                    for (int i = 0; i < ticket.getLog().size(); i++) {
                        if (ticket.getLog().get(i).getCode().toString().equals("called")) {
                            TicketCallDateTime = DateUtils.parseDate(ticket.getLog().get(i).getAt());
                        }
                    }
                    long millisUntilFinished;
                    Date EndTime;
                    // A late call uses up part of the slot. Example: ticket at 10:00, call at
                    // 10:05, duration 900,000 ms. That is 300,000 ms late, so 600,000 ms remain
                    // and the end is 10:15. A call at or before the ticket time gets the whole
                    // duration counted from the call.
                    if (TicketCallDateTime.after(ticketTime)) {
                        millisUntilFinished = ticket.getService().getBookingOptions().appointment.duration - (TicketCallDateTime.getTime() - ticketTime.getTime());
                        EndTime = new Date(TicketCallDateTime.getTime() + millisUntilFinished);
                    } else {
                        millisUntilFinished = ticket.getService().getBookingOptions().appointment.duration;
                        EndTime = new Date(TicketCallDateTime.getTime() + millisUntilFinished);
                    }
                    CountDownTimerMap.put(ticket.getId(), new CallEndCountDownTimer(this, (EndTime.getTime() - TicketCallDateTime.getTime()), 1000L, EndTime, TicketCallDateTime, h).start());

                } else if (ticket.getService() != null && ticket.getService().getBookingOptions() != null && ticket.getService().getBookingOptions().virtual != null && ticket.getService().getBookingOptions().virtual.active) {
                    h.TimeLeft.setText(context.getResources().getString(R.string.wait_for_the_call));
                } else {
                    if (ticket.getUser() != null && ticket.getUser().getDesk() != null && ticket.getUser().getDesk().name != null) {
                        // An all-digit desk name, optionally negative, is parsed and printed
                        // again, so "07" shows as 7 after the GoToDesk text. Any other name
                        // follows the GoToAgent text unchanged. A digit string outside int range
                        // makes Integer.valueOf throw NumberFormatException.
                        if (ticket.getUser().getDesk().name.matches("-?\\d+")) {
                            h.TimeLeft.setText(context.getResources().getString(R.string.GoToDesk) + " " + String.format("%d", Integer.valueOf(ticket.getUser().getDesk().name)));
                        } else {
                            h.TimeLeft.setText(context.getResources().getString(R.string.GoToAgent) + " " + ticket.getUser().getDesk().name);
                        }
                    } else {
                        h.TimeLeft.setText("");
                    }
                }
            } else {
                // Any status other than waiting, called, recalled or done resets the bar to empty
                // and shows the not-available text. Stored timers are left untouched.
                ObjectAnimator.ofInt(h.progressTimeLeft, "progress", new int[]{h.progressTimeLeft.getProgress(), 0}).setDuration(500L).start();
                h.TimeLeft.setText(context.getResources().getString(R.string.notAvilable));

            }
        }

        h.card.setOnClickListener(new ItemClickListener(this, position));
    }

    /**
     * Returns where now falls between ticketCreate and ticketTime as a truncated percentage.
     * Example: created 10:00, due 10:40, now 10:10 gives 600,000 / 2,400,000 * 100 = 25. The
     * result is negative before creation and above 100 after ticketTime. If the two dates are
     * equal, the double division gives NaN or an infinity, which intValue turns into 0,
     * Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public int getProgressNextStep(Date ticketTime, Date ticketCreate) {
        SimpleDateFormat formatter = DateUtils.defaultDateFormat;
        long progressAllTime = ticketTime.getTime() - ticketCreate.getTime();
        long progressCurrentTime = new Date().getTime() - ticketCreate.getTime();
        Number progress = ((double) progressCurrentTime / progressAllTime) * 100;
        return progress.intValue();

    }

    /**
     * Holds the views of one inflated cell_ticket card, looked up once. The timers write only to
     * progressTimeLeft and TimeLeft.
     */
    public class ViewHolders extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView BranchName, BranchLocation, TicketNumber, TicketStatus, TimeLeft, ServiceName, TicketTime;
        public ProgressBar progressTimeLeft;
        public ImageView CompanyLogo;

        public ViewHolders(View itemView) {
            super(itemView);
            LinearLayout waitingTime = itemView.findViewById(R.id.ticketData_layout);
            card = itemView.findViewById(R.id.card);
            BranchName = itemView.findViewById(R.id.BranchName);
            BranchLocation = itemView.findViewById(R.id.BranchLocation);
            TicketNumber = itemView.findViewById(R.id.TicketNumber);
            ServiceName = itemView.findViewById(R.id.ServiceName);
            TicketTime = itemView.findViewById(R.id.TicketTime);
            TicketStatus = itemView.findViewById(R.id.TicketStatus);
            LinearLayout ticketData = itemView.findViewById(R.id.ticketData);
            progressTimeLeft = itemView.findViewById(R.id.progressTimeLeft);
            TimeLeft = itemView.findViewById(R.id.timeLeft);
            CompanyLogo = itemView.findViewById(R.id.CompanyLogo);

        }
    }

}
