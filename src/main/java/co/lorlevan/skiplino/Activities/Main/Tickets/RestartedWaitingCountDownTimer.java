/*
 * Runs the same tick and finish steps as WaitingCountDownTimer for a waiting ticket whose card is
 * bound again while a timer for its id is already stored. TicketAdapter cancels the old timer and
 * stores this one under the same id. Each tick stops once the ticket leaves WAITING. Otherwise it
 * moves the bar to the elapsed share of the create-to-ticket span and writes the remaining time.
 * onFinish fills the bar and shows the finished text.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;

import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;

import java.util.Date;

class RestartedWaitingCountDownTimer extends CountDownTimer {
    private final TicketAdapter adapter;
    private final Ticket ticket;
    private final Date ticketTime;
    private final Date ticketCreate;
    private final TicketAdapter.ViewHolders holder;

    RestartedWaitingCountDownTimer(TicketAdapter adapter, long millisInFuture, long countDownInterval, Ticket ticket, Date ticketTime, Date ticketCreate, TicketAdapter.ViewHolders holder) {
        super(millisInFuture, countDownInterval);
        this.adapter = adapter;
        this.ticket = ticket;
        this.ticketTime = ticketTime;
        this.ticketCreate = ticketCreate;
        this.holder = holder;
    }

    @Override
    public void onFinish() {
        ObjectAnimator.ofInt(holder.progressTimeLeft, "progress", new int[]{holder.progressTimeLeft.getProgress(), 100}).setDuration(500L).start();
        holder.TimeLeft.setText(R.string.msg_ticket_timer_finished);
        cancel();
    }


    @Override
    public void onTick(long l) {
        // Status is read from the Ticket on every tick. A non-WAITING status stops the timer
        // without running onFinish, so the last bar position and label stay in place.
        if (!ticket.getStatus().equals(Ticket.Status.WAITING)) {
            cancel();
        } else {
            int progress = adapter.getProgressNextStep(ticketTime, ticketCreate);


            if (DateUtils.getDifference(new Date(), ticketTime) == 100) {
                cancel();
                onFinish();
                return;
            }
            if (progress > 0 && progress < 18) {
                progress = 18;
            }

            ObjectAnimator.ofInt(holder.progressTimeLeft, "progress", new int[]{holder.progressTimeLeft.getProgress(), progress}).setDuration(500L).start();
            Date endDate = DateUtils.addToDate(ticketTime, -l, 1);
            holder.TimeLeft.setText(DateUtils.getTimeDuration(endDate, ticketTime, ":", adapter.context.getResources().getStringArray(R.array.time_units)));

        }
    }
}
