/*
 * Handles the server's full validation of the custom-field answers. On HTTP 200 the step row is
 * re-enabled and shows the step's summary string, the answers given to the constructor become the
 * booking's ticket options, and the step is marked passed and collapsed with a submit step
 * appended after it, replacing any later steps. Other statuses are logged as non-crash exceptions
 * and show the server message; network failures show a connection error and are reported to
 * BookingActivity.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class CustomFieldsValidationCallback extends AuthCallBack<RestResponse>{
        public final CustomFieldsFinishListener outer;
        /**
         * Answers from the custom-field step, held until the server accepts them; a failed check
         * leaves the booking data's ticket options unchanged.
         */
        public final HashMap ticketOptions;

    public CustomFieldsValidationCallback(
        CustomFieldsFinishListener outer,
        Activity mContext,
        HashMap ticketOptions) {
            super(mContext);
            this.outer = outer;
            this.ticketOptions = ticketOptions;
        }

        @Override
        public void onResponse(Response<RestResponse> response, Call<RestResponse> call) {
          RestResponse responseBody = getBody();
          bookingStepsAdapter adapter = outer.adapter;
          bookingStepsAdapter.bookingStepsHolders holder = outer.holder;
          int position = outer.position;
          Context context = adapter.context;
          if (checkStatusCode(200)) {
            holder.ll_parent.setEnabled(true);
            holder.ll_parent.setFocusable(true);
            holder.ll_parent.setClickable(true);
            holder.parentTextLayout.setVisibility(View.VISIBLE);
            holder.selectedOp.setText(adapter.steps.get(position).StepSelectedString);

              adapter.bookingData.ticketOptions = ticketOptions;
            adapter.steps.get(position).isPass =true;
            adapter.collapseTask(adapter.steps,holder,position,true);
            // With no steps after this one the submit step is just appended; otherwise the list is
            // cut to steps 0..position first, e.g. position 2 of five keeps three steps, and the
            // adapter is told to redraw.
            if(position+1 == adapter.steps.size()){
              Step.AddSubmitStep(adapter.steps);
            }else {
              adapter.steps = adapter.steps.subList(0, position + 1);
              Step.AddSubmitStep(adapter.steps);
              adapter.notifyDataSetChanged();

            }
          } else {
            OtherUtilises.nonCrashException(context,new Exception(responseBody.getMessage()),responseBody.getMessage(),call.request().toString());
            new Dialogs(context).ErrorDialog(context.getString(R.string.sorry),responseBody.getMessage(),false);

          }
        }

        @Override
        public void onFailure(Call<RestResponse> call, Throwable t) {
          Context context = outer.adapter.context;
          new Dialogs(context).ErrorDialog(context.getString(R.string.sorry),context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),false);
          ((BookingActivity) context).sendException(call.request().toString(),
              new Exception(
                  "No network available, please check your WiFi or Data connection"),context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection));
        }

        @Override
        public void onFinish() {
          // Hides the loading bar that CustomFieldsFinishListener.onFinish made visible before the
          // request.
          outer.holder.loadingDataBar.setVisibility(View.GONE);
        }
      }
