/*
 * Handles the server's reply to a booking request. A 200 reply with at least one ticket takes the
 * first ticket and logs analytics with a booking type derived from the service's options. It then
 * saves the ticket options under the service id in the app configuration, persists that, and shows
 * the after-booking dialog. Any other reply restores the book button and records the service id
 * and time in the analytics data map. It also maps known server messages to localized error
 * dialogs with a non-crash report, and trims the steps back to the date/time step so the user can
 * choose again. A network failure shows the no-network dialog and restores the button.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.content.Context;
import android.view.View;

import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.AppConfiguration;
import co.lorlevan.skiplino.Models.BookRequest;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BookTicketCallback extends AuthCallBack<RestResponse<List<Ticket>>> {
    
    /**
     * Kept for analytics logging on success and for the service id and time recorded on failure.
     */
    public final BookRequest bookRequest;
    public final bookingStepsAdapter.bookingStepsHolders holder;
    /**
     * Index of the step whose row holds the book button; the failure path cuts and marks steps
     * relative to it.
     */
    public final int position;
    public final bookingStepsAdapter outer;
    
    public BookTicketCallback(bookingStepsAdapter bookingStepsAdapter, Context context, BookRequest bookRequest, bookingStepsAdapter.bookingStepsHolders holder, int position) {
        super(context);
        this.outer=bookingStepsAdapter;
        this.bookRequest = bookRequest;
        this.holder = holder;
        this.position = position;
    }
    
    @Override
    public void onFinish() {
        // Hides the spinner only; the book button is restored in the failure paths.
        holder.loading.setVisibility(View.GONE);
    }
    
    @Override
    public void onResponse(Response<RestResponse<List<Ticket>>> response, Call<RestResponse<List<Ticket>>> call) {
        RestResponse<List<Ticket>> body = getBody();
        
        // Same guard as the time request: status 200, a non-empty response and at least one
        // ticket, of which only the first is used.
        if (checkStatusCode(200) && !isEmptyResponse() && body.getData().size() > 0) {
            // booking successful
            Ticket mTicket = body.getData().get(0);
            // The first active option wins in the order virtual, scan, appointment, else the
            // default stays; e.g. a service with both virtual and appointment active is logged as
            // "virtual".
            String type = "qms";
            if (outer.bookingData.selectedService.getBookingOptions().virtual != null && outer.bookingData.selectedService.getBookingOptions().virtual.active)
                type = "virtual";
            else if (outer.bookingData.selectedService.getBookingOptions().scan != null && outer.bookingData.selectedService.getBookingOptions().scan.active)
                type = "retail";
            else if (outer.bookingData.selectedService.getBookingOptions().appointment != null && outer.bookingData.selectedService.getBookingOptions().appointment.active) {
                type = "appointment";
            }
            
            // AnalyticsSource is read from the hosting BookingActivity, so outer.context must be
            // that activity or the cast throws.
            bookRequest.analyticsLogger(outer.context, outer.bookingData.selectedService.getCompany().id, outer.bookingData.selectedService.getBranch().id, outer.bookingData.selectedService.name, outer.CompanyName, outer.BranchName, outer.bookingData.selectedService.name, type, ((BookingActivity) outer.context).AnalyticsSource, mTicket.getId(),outer.bookingData.isPremium);
            
            
            // Stored under the selected service's id in the shared configuration instance.
            AppConfiguration.Companion.getInstance().getBookingCustomFieldStoredData().put(outer.bookingData.selectedService.id, outer.bookingData.ticketOptions);
            
            // Persisting comes after the put so the saved configuration includes the new entry.
            AppConfiguration.store(outer.context);
            if (outer.bookingData.selectedService != null && outer.bookingData.selectedService.getBookingOptions() != null && outer.bookingData.selectedService.getBookingOptions().virtual != null && outer.bookingData.selectedService.getBookingOptions().virtual.active) {
                new Dialogs(outer.context).AfterBookingDialog(mTicket, outer.CompanyName, outer.CompanyLogo, outer.BranchName,outer.bookingData);
                
                
            } else {
                new Dialogs(outer.context).AfterBookingDialog(mTicket, outer.CompanyName, outer.CompanyLogo, outer.BranchName,outer.bookingData);
                
            }
            
        } else {
            
            
            // Hiding the spinner and showing the button again lets the user retry the booking.
            holder.loading.setVisibility(View.GONE);
            holder.btn_book.setVisibility(View.VISIBLE);
            // The data map is prepared before the service id and booking time are put into it.
            Analytics.createDataMap();
            String mServiceId = bookRequest.getServiceId();
            Analytics.data.put("service_id", mServiceId);
            
            String mBookingDate = bookRequest.getTime();
            Analytics.data.put("booking_date", mBookingDate);
            
            // Server messages are matched by exact text; any message not listed falls to the last
            // branch and is shown as sent.
            if (body.getMessage().equals("The service provider is not accepting bookings for this service at the moment. Please try again later or book for another date or time.")) {
                // business is not accepting bookings at the time
                
                
                new Dialogs(outer.context).ErrorDialog(outer.context.getString(R.string.sorry), outer.context.getString(R.string.booking_error), false);
                OtherUtilises.nonCrashException((BookingActivity) outer.context, new Exception("The service provider is not accepting bookings for this service at the moment. Please try again later or book for another date or time."), outer.context.getString(R.string.booking_error), call.request().toString());
            } else if (body.getMessage().equals("You reached maximum ticket cancellations.")) {
                new Dialogs(outer.context).ErrorDialog(outer.context.getString(R.string.sorry), outer.context.getString(R.string.You_reached_maximum_ticket_cancellations), false);
                
                OtherUtilises.nonCrashException((BookingActivity) outer.context, new Exception("You reached maximum ticket cancellations."), outer.context.getString(R.string.You_reached_maximum_ticket_cancellations), call.request().toString());
                
            } else if (body.getMessage().equals("Cannot create ticket. You already have a waiting ticket in this service.")) {
                new Dialogs(outer.context).ErrorDialog(outer.context.getString(R.string.sorry), outer.context.getString(R.string.Cannot_create_ticket), false);
                OtherUtilises.nonCrashException((BookingActivity) outer.context, new Exception("Cannot create ticket. You already have a waiting ticket in this service."), outer.context.getString(R.string.Cannot_create_ticket), call.request().toString());
                
            } else if (body.getMessage().equals("Cannot create ticket. Selected date/time is not available.")) {
                new Dialogs(outer.context).ErrorDialog(outer.context.getString(R.string.sorry), outer.context.getString(R.string.Cannot_create_ticket_time_slot_not_found), false);
                OtherUtilises.nonCrashException((BookingActivity) outer.context, new Exception("Cannot create ticket. Selected date/time is not available."), outer.context.getString(R.string.Cannot_create_ticket_time_slot_not_found), call.request().toString());
                
            } else {
                new Dialogs(outer.context).ErrorDialog(outer.context.getString(R.string.sorry), body.getMessage(), false);
                OtherUtilises.nonCrashException((BookingActivity) outer.context, new Exception(body.getMessage()), body.getMessage(), call.request().toString());
            }
            
            // back to date/time
            
            outer.steps = outer.steps.subList(0, position - 1); //remove last option after date/time (confirm and custom options)
            
            
            // After the cut, position - 2 is the last remaining index; e.g. position 5 keeps
            // indexes 0 to 3 and marks index 3 passed with SelectedOption 3, so position must be
            // at least 2 here.
            outer.steps.get(position - 2).isPass = true;
            outer.steps.get(position - 2).SelectedOption = position - 2;
            
            // 5 is the select-time step
            if (outer.steps.get(outer.steps.size() - 1).ID == 5) {
                // If the last remaining step is already the select-time step only a redraw is
                // needed; otherwise a select-time step is appended first.
                outer.notifyDataSetChanged();
            } else {
                Step.AddSelectTimeStep(outer.steps, outer.context);
                outer.notifyDataSetChanged();
                
            }
            
            
        }
    }
    
    @Override
    public void onFailure(Call<RestResponse<List<Ticket>>> call, Throwable t) {
      


        // Failure path: hide the spinner, show the no-network dialog, bring the button back and
        // report, without touching the step list.
        holder.loading.setVisibility(View.GONE);
    
        new Dialogs(outer.context).ErrorDialog(outer.context.getString(R.string.sorry), outer.context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), false);
       
        holder.btn_book.setVisibility(View.VISIBLE);
        OtherUtilises.nonCrashException((BookingActivity) outer.context, new Exception("No network available, please check your WiFi or Data connection"), outer.context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), call.request().toString());

    }
}
