/*
 * Stores a receiver and two arguments and acts as one of two callbacks, depending on which
 * constructor built it. After a review-info request completes, it either launches the in-app
 * review flow and chains the share dialog onto that flow's completion, or goes straight to the
 * share dialog. As a critical section it persists a transport event for a DefaultScheduler and
 * then schedules work for its context. Each callback casts the stored fields, so it must run only
 * on an instance built by the matching constructor.
 */
package co.lorlevan.skiplino.Dialogs;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.Models.Ticket;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

// Shared by the review-request completion and the scheduler's persist critical section
public final class Dialogs$$ExternalSyntheticLambda1 implements OnCompleteListener, SynchronizationGuard.CriticalSection {
    public final Object receiver;
    public final Object firstArg;
    public final Object secondArg;

    public Dialogs$$ExternalSyntheticLambda1(Dialogs dialogs, ReviewManager reviewManager, Ticket ticket) {
        this.receiver = dialogs;
        this.firstArg = reviewManager;
        this.secondArg = ticket;
    }

    @Override
    public final void onComplete(Task task) {
        Dialogs dialogs = (Dialogs) this.receiver;
        ReviewManager manager = (ReviewManager) this.firstArg;
        Ticket ticket = (Ticket) this.secondArg;
        // A failed request skips the review flow entirely, so the user still reaches the share
        // dialog.
        if (task.isSuccessful()) {
            ReviewInfo result = (ReviewInfo) task.getResult();
            String baseUrl = Constants.REST_BASE_URL;
            // The dialog's context is cast to BaseActivity because launchReviewFlow takes an
            // activity, so a non-activity context throws ClassCastException here.
            manager.launchReviewFlow((BaseActivity) dialogs.context, result)
                    .addOnCompleteListener(new Dialogs$$ExternalSyntheticLambda0(dialogs, ticket));
        } else {
            new Dialogs(dialogs.context).ShareSavedTimeDialog(ticket);
        }
    }

    public Dialogs$$ExternalSyntheticLambda1(DefaultScheduler defaultScheduler, TransportContext transportContext, EventInternal eventInternal) {
        this.receiver = defaultScheduler;
        this.firstArg = transportContext;
        this.secondArg = eventInternal;
    }

    @Override
    public final Object execute() {
        DefaultScheduler scheduler = (DefaultScheduler) this.receiver;
        TransportContext transportContext = (TransportContext) this.firstArg;
        EventInternal eventInternal = (EventInternal) this.secondArg;
        // Persisting runs first, so the event is already in the store when work is scheduled for
        // its transport context.
        scheduler.eventStore.persist(transportContext, eventInternal);
        scheduler.workScheduler.schedule(transportContext, 1);
        return null;
    }
}
