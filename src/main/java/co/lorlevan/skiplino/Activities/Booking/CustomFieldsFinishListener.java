package co.lorlevan.skiplino.Activities.Booking;

import android.app.Activity;
import android.view.View;

import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;

import java.util.HashMap;

/**
 * Finish listener for the custom-field step. The answers are checked by the server
 * (services/verify-service-options): while only the pre-validation fields are shown, their check
 * (CustomFieldsPreValidationCallback) then opens the full field list; otherwise the check of all answers (CustomFieldsValidationCallback) saves them and
 * moves on to the submit step. Its two request callbacks read the adapter, holder, position and
 * field adapter from it.
 */
public class CustomFieldsFinishListener implements CustomFieldAdapter.FinishListener {
    
        public final bookingStepsAdapter adapter;
        public final bookingStepsAdapter.bookingStepsHolders holder;
        public final int position;
        public final CustomFieldAdapter rcAdapter;
    
        public CustomFieldsFinishListener(bookingStepsAdapter adapter, bookingStepsAdapter.bookingStepsHolders holder, int position, CustomFieldAdapter rcAdapter) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
            this.rcAdapter = rcAdapter;
        }

        @Override
        public void onFinish(HashMap<String, String> ticketOptions, HashMap<String, String> ticketOptionsForServerValidation, boolean requirePreValidation) {
            holder.loadingDataBar.setVisibility(View.VISIBLE);
            SkiplinoCustomerApi skiplinoCustomerApi = ServiceGenerator.createService(SkiplinoCustomerApi.class);
            if (requirePreValidation) {
                skiplinoCustomerApi.verifyServiceOptions(adapter.bookingData.selectedService.id, ticketOptionsForServerValidation, false)
                        .enqueue(new CustomFieldsPreValidationCallback(this, (Activity) adapter.context, requirePreValidation, this));
            } else {
                skiplinoCustomerApi.verifyServiceOptions(adapter.bookingData.selectedService.id, ticketOptionsForServerValidation, true)
                        .enqueue(new CustomFieldsValidationCallback(this, (Activity) adapter.context, ticketOptions));
            }
        }
    }
