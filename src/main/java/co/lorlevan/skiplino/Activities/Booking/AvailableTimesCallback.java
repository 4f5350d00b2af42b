/*
 * Handles the server's reply to a request for a service's available times inside the booking step
 * list. A 200 reply with at least one time stores the times on the adapter and fills the row's
 * nested list with a SelectTimeStepAdapter. It then re-enables the row, expands the last step and
 * routes picks to a TimePickListener. A 402 reply, any other reply and a network failure each show
 * an error dialog, report a non-crash exception carrying the request text, then cut the adapter's
 * steps back and redraw.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.content.Context;
import android.view.View;

import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.AvailableTime;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AvailableTimesCallback extends AuthCallBack<RestResponse<List<AvailableTime>>> {
    
    /**
     * Row whose loading bar onFinish hides and whose nested list receives the time adapter;
     * TimePickListener reads it later through this public field.
     */
    public final bookingStepsAdapter.bookingStepsHolders holder;
    /**
     * Adapter index of the time step; handed to the child adapter and used by TimePickListener to
     * mark that step passed.
     */
    public final int position;
    /**
     * Owning adapter; its steps, bookingData and context are read and replaced by every handler
     * here.
     */
    public final bookingStepsAdapter outer;
    
    public AvailableTimesCallback(bookingStepsAdapter bookingStepsAdapter, Context context, bookingStepsAdapter.bookingStepsHolders holder, int position) {
        super(context);
        this.outer=bookingStepsAdapter;
        this.holder = holder;
        this.position = position;
    }
    
    @Override
    public void onFinish() {
        // Only the loading bar is touched here; dialogs and step rollback live in onResponse and
        // onFailure.
        holder.loadingDataBar.setVisibility(View.GONE);
        
    }
    
    @Override
    public void onResponse(Response<RestResponse<List<AvailableTime>>> response, Call<RestResponse<List<AvailableTime>>> call) {
        // All three checks must hold for success; short-circuiting keeps getBody().getData() from
        // being read on an empty response, and a 200 reply with an empty list falls into the last
        // else branch.
        if (checkStatusCode(200) && !isEmptyResponse() && getBody().getData().size() > 0) {
            
            
            // Kept on the adapter so the times outlive this callback and are also given to the
            // child adapter below.
            outer.availableTime = getBody().getData();
            
            
            holder.recyclerView.setPadding(0, 0, 0, 0);
            
            
            // The same hasAppointmentStep result is passed both to AvailableTime.toArray and to
            // the adapter, so the labels and the adapter agree on the flow type.
            SelectTimeStepAdapter childItemAdapter =
                    new SelectTimeStepAdapter(outer.context, outer.bookingData.selectedService.getCompany().id, outer.availableTime, AvailableTime.toArray(outer.availableTime, Step.hasAppointmentStep(outer.steps), outer.context), outer.steps, position, Step.hasAppointmentStep(outer.steps), outer.bookingData);
            holder.recyclerView.setAdapter(childItemAdapter);
            // Re-enables the row so it can be tapped again once times exist.
            holder.ll_parent.setEnabled(true);
            holder.ll_parent.setFocusable(true);
            holder.ll_parent.setClickable(true);
            
            // Expands the adapter's last item (getItemCount() - 1), not necessarily the item at
            // position.
            outer.expandTask(outer.steps, holder, outer.getItemCount() - 1);
            // A pick in the child list now reaches TimePickListener, which reads this callback's
            // holder and position.
            childItemAdapter.finishListener = new TimePickListener(this);
            
        } else if (checkStatusCode(402)) {
            // validate if ticket limits
            
            
            if (getBody().getMessage().equals("The service provider has reached their set ticket limit for the day. Please try to book at an earlier time to ensure your placement.")) {
                
                // Exact-text match on the server message; the ticket-limit case gets a localized
                // title and body instead of the raw text.
                new Dialogs(outer.context).ErrorDialog(outer.context.getString(R.string.Ticket_Limit_Exceeded), outer.context.getString(R.string.The_service_provider_has_reached_their_set_ticket_limit_for_the_day), false);
                OtherUtilises.nonCrashException((BookingActivity) outer.context, new Exception(getBody().getMessage()), outer.context.getString(R.string.The_service_provider_has_reached_their_set_ticket_limit_for_the_day), call.request().toString());
                
            } else {
                
                // Any other 402 message is shown as the server sent it.
                new Dialogs(outer.context).ErrorDialog(outer.context.getString(R.string.sorry), getBody().getMessage(), false);
                
                OtherUtilises.nonCrashException((BookingActivity) outer.context, new Exception(getBody().getMessage()), (getBody().getMessage()), call.request().toString());
                
                
            }
            
            
            // Rollback: keep the steps before the appointment step, then call
            // AddSelectAppointmentStep on the shorter list; e.g. with the appointment step at
            // index 2, subList(0, 2) keeps indexes 0 and 1.
            if (Step.hasAppointmentStep(outer.steps)) {
                
                
                outer.steps = outer.steps.subList(0, Step.indexOfAppointmentStep(outer.steps));
                Step.AddSelectAppointmentStep(outer.steps, outer.context, false);
                
                
                // A full refresh is needed because steps now refers to a different list.
                outer.notifyDataSetChanged();
                
            } else {
                // Without an appointment step the cut is made at the service step instead.
                outer.steps = outer.steps.subList(0, Step.indexOfServiceStep(outer.steps));
                Step.AddSelectServiceStep(outer.steps, outer.context, false);
                outer.notifyDataSetChanged();
            }
            
            
        } else {
            // In an appointment flow this branch always shows "fully booked", whatever the server
            // message; other flows check for the ticket-limit text and otherwise report that no
            // times are available.
            if (Step.hasAppointmentStep(outer.steps)) {
                
                
                OtherUtilises.nonCrashException((BookingActivity) outer.context, new Exception("The service provider is not accepting bookings at the moment. Please try again later or book for another date or time."), outer.context.getString(R.string.Appointments_for_the_selected_date_are_fully_booked), call.request().toString());
                
                new Dialogs(outer.context).ErrorDialog(outer.context.getString(R.string.Fully_Booked), outer.context.getString(R.string.Appointments_for_the_selected_date_are_fully_booked), false);
                
                
            } else if (getBody().getMessage().equals("The service provider has reached their set ticket limit for the day. Please try to book at an earlier time to ensure your placement.")) {
                
                new Dialogs(outer.context).ErrorDialog(outer.context.getString(R.string.Ticket_Limit_Exceeded), outer.context.getString(R.string.The_service_provider_has_reached_their_set_ticket_limit_for_the_day), false);
                OtherUtilises.nonCrashException((BookingActivity) outer.context, new Exception(getBody().getMessage()), (outer.context.getString(R.string.The_service_provider_has_reached_their_set_ticket_limit_for_the_day)), call.request().toString());
                
            } else {
                OtherUtilises.nonCrashException((BookingActivity) outer.context, new Exception("No available times found."), (outer.context.getString(R.string.no_available_times)), call.request().toString());
                
                new Dialogs(outer.context).ErrorDialog(outer.context.getString(R.string.ServiceIsBusy), outer.context.getString(R.string.no_available_times), false);
            }
            
            // Same rollback as the 402 branch, so the user picks the appointment or service again.
            if (Step.hasAppointmentStep(outer.steps)) {
                
                
                outer.steps = outer.steps.subList(0, Step.indexOfAppointmentStep(outer.steps));
                Step.AddSelectAppointmentStep(outer.steps, outer.context, false);
                
                
                outer.notifyDataSetChanged();
                
            } else {
                outer.steps = outer.steps.subList(0, Step.indexOfServiceStep(outer.steps));
                Step.AddSelectServiceStep(outer.steps, outer.context, false);
                outer.notifyDataSetChanged();
            }
            
            
        }
        
        
    }
    
    @Override
    public void onFailure(Throwable t, Call<RestResponse<List<AvailableTime>>> call) {
        // Base AuthCallBack handling runs first, before the dialog and rollback below.
        super.onFailure(t, call);
        
        
        // outer.context is cast to BookingActivity here and in the other handlers, so the adapter
        // must be hosted by that activity or a ClassCastException is thrown.
        OtherUtilises.nonCrashException((BookingActivity) outer.context, new Exception("No network available, please check your WiFi or Data connection"), (outer.context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection)), call.request().toString());
        
    
        
        new Dialogs(outer.context).ErrorDialog(outer.context.getString(R.string.sorry), outer.context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), false);
        
     
        // Same rollback as in onResponse.
        if (Step.hasAppointmentStep(outer.steps)) {
            
            
            outer.steps = outer.steps.subList(0, Step.indexOfAppointmentStep(outer.steps));
            Step.AddSelectAppointmentStep(outer.steps, outer.context, false);
            
            
            outer.notifyDataSetChanged();
            
        } else {
            outer.steps = outer.steps.subList(0, Step.indexOfServiceStep(outer.steps));
            Step.AddSelectServiceStep(outer.steps, outer.context, false);
            outer.notifyDataSetChanged();
        }
        
        
    }
}
