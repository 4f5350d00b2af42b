/*
 * Drives a ticket card's progress bar and remaining-time label through the window after the ticket
 * is called, from the call time to a computed end time. TicketAdapter creates it with the card's
 * holder and starts it with a one-second interval. Each tick gets the elapsed share of that window
 * from adapter.getProgressNextStep and rewrites the label from the current clock. onFinish fills
 * the bar and shows the time-up text.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;

import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.R;

import java.util.Date;

class CallEndCountDownTimer extends CountDownTimer {
    private final TicketAdapter adapter;
    private final Date finalEndTime;
    private final Date finalCallTime;
    private final TicketAdapter.ViewHolders holder;

    CallEndCountDownTimer(TicketAdapter adapter, long millisInFuture, long countDownInterval, Date finalEndTime, Date finalCallTime, TicketAdapter.ViewHolders holder) {
        super(millisInFuture, countDownInterval);
        this.adapter = adapter;
        this.finalEndTime = finalEndTime;
        this.finalCallTime = finalCallTime;
        this.holder = holder;
    }

    @Override
    public void onFinish() {
        ObjectAnimator.ofInt(holder.progressTimeLeft, "progress", new int[]{holder.progressTimeLeft.getProgress(), 100}).setDuration(500L).start();
        holder.TimeLeft.setText(R.string.YourTimeUP);
        cancel();
    }


    @Override
    public void onTick(long l) {
        // This check runs before any drawing, so a tick that comes after the end time stops the
        // timer through onFinish instead of showing values past the end.
        if (DateUtils.getDifference(new Date(), finalEndTime) < 0) {
            cancel();
            onFinish();
            return;
        }
        int progress = adapter.getProgressNextStep(finalEndTime, finalCallTime);
        if (progress > 0 && progress < 18) {
            progress = 18;
        }
        ObjectAnimator.ofInt(holder.progressTimeLeft, "progress", new int[]{holder.progressTimeLeft.getProgress(), progress}).setDuration(500L).start();
        holder.TimeLeft.setText(DateUtils.getTimeDuration(new Date(), finalEndTime, ":", adapter.context.getResources().getStringArray(R.array.time_units)));
    }
}
