/*
 * Stores one receiver and one argument and acts as one of two callbacks, depending on which
 * constructor built it. As a task listener it opens the saved-time share dialog for its Dialogs
 * and Ticket. As a critical section it records success for an Uploader's events. Running the other
 * callback makes its casts fail.
 */
package co.lorlevan.skiplino.Dialogs;

import co.lorlevan.skiplino.Models.Ticket;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Shared by the review-flow completion and the transport uploader's critical section
public final class Dialogs$$ExternalSyntheticLambda0 implements OnCompleteListener, SynchronizationGuard.CriticalSection {
    public final Object receiver;
    public final Object argument;

    public Dialogs$$ExternalSyntheticLambda0(Dialogs dialogs, Ticket ticket) {
        this.receiver = dialogs;
        this.argument = ticket;
    }

    public Dialogs$$ExternalSyntheticLambda0(Uploader uploader, Iterable iterable) {
        this.receiver = uploader;
        this.argument = iterable;
    }

    @Override
    public final void onComplete(Task task) {
        Dialogs dialogs = (Dialogs) this.receiver;
        Ticket ticket = (Ticket) this.argument;
        // The completed task is not inspected, so the share dialog follows whether the review flow
        // succeeded or failed.
        new Dialogs(dialogs.context).ShareSavedTimeDialog(ticket);
    }

    @Override
    public final Object execute() {
        Uploader uploader = (Uploader) this.receiver;
        Iterable iterable = (Iterable) this.argument;
        uploader.eventStore.recordSuccess(iterable);
        return null;
    }
}
