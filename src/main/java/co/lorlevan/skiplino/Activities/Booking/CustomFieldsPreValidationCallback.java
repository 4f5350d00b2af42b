/*
 * Handles the server's answer to the pre-validation check of custom fields. On HTTP 200 the step
 * row is enabled, the custom-field adapter is loaded with the selected service's fields and with
 * current and previously stored answers, taken out of pre-validation mode, and the step is
 * expanded; any other status shows the server message and reports it to BookingActivity. A network
 * failure shows a connection error and is reported the same way, and onFinish hides the loading
 * bar that CustomFieldsFinishListener showed before the request.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.AppConfiguration;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class CustomFieldsPreValidationCallback extends AuthCallBack<RestResponse>{

        /**
         * The listener that enqueued the request; its adapter, holder and position identify the
         * step row being updated.
         */
        public final CustomFieldsFinishListener outer;
        public final boolean requirePreValidation;
        public final CustomFieldAdapter.FinishListener finishListener;

    public CustomFieldsPreValidationCallback(CustomFieldsFinishListener outer,Activity mContext,boolean requirePreValidation,CustomFieldAdapter.FinishListener finishListener) {
            super(mContext);
            this.outer = outer;
            this.requirePreValidation = requirePreValidation;
            this.finishListener = finishListener;
        }

        @Override
        public void onResponse(Response<RestResponse> response, Call<RestResponse> call) {
          RestResponse responseBody = getBody();
          if (checkStatusCode(200)) {
            outer.holder.ll_parent.setEnabled(true);
            outer.holder.ll_parent.setFocusable(true);
            outer.holder.ll_parent.setClickable(true);

            outer.holder.parentTextLayout.setVisibility(View.VISIBLE);

            // Fill the field adapter for the selected service, reusing stored answers if there are any
            CustomFieldAdapter rcAdapter = outer.rcAdapter;
            bookingStepsAdapter adapter = outer.adapter;
            bookingData data = adapter.bookingData;
            // CustomFieldsFinishListener only builds this callback when requirePreValidation is
            // true, so this stores false and takes the field adapter out of pre-validation mode.
            rcAdapter.requirePreValidation = !requirePreValidation;
            rcAdapter.itemList = data.selectedService.getMobileFieldOptions();
            rcAdapter.context = adapter.context;
            rcAdapter.ticketOptions = data.ticketOptions;
            // Stored answers are looked up by the selected service id; when none exist,
            // prefTicketOptions keeps whatever value it had.
            if (AppConfiguration.instance.getBookingCustomFieldStoredData() != null
                    && AppConfiguration.instance.getBookingCustomFieldStoredData().get(data.selectedService.id) != null) {
              rcAdapter.prefTicketOptions = (HashMap) AppConfiguration.instance.getBookingCustomFieldStoredData()
                      .get(data.selectedService.id);
            }
            // This shares the current list object; a later reassignment of adapter.steps, such as
            // a subList truncation, is not seen here.
            rcAdapter.steps = adapter.steps;
            rcAdapter.rv = outer.holder.recyclerView;
            rcAdapter.finishListener = finishListener;
            rcAdapter.ticketOptionsForServerValidation = new HashMap<>();
            rcAdapter.notifyDataSetChanged();
            adapter.expandTask(adapter.steps,outer.holder,outer.position);
          } else {
            Context context = outer.adapter.context;
            // The cast below requires the context to be a BookingActivity, otherwise it throws
            // ClassCastException.
            new Dialogs(context).ErrorDialog(context.getString(R.string.sorry),responseBody.getMessage(), false);

              ((BookingActivity) context)
                .sendException(call.request().toString(),
                    new Exception(responseBody.getMessage()), responseBody.getMessage());
          }
        }

        @Override
        public void onFailure(Call<RestResponse> call, Throwable t) {
          Context context = outer.adapter.context;
          new Dialogs(context).ErrorDialog(context.getString(R.string.sorry),context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),false);
          ((BookingActivity) context).sendException(call.request().toString(),
              new Exception(
                  "No network available, please check your WiFi or Data connection"),
            context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection));
        }

        @Override
        public void onFinish() {
          outer.holder.loadingDataBar.setVisibility(View.GONE);
        }
      }
