/*
 * Receives the time picked in the select-time child list and advances the booking flow. It stores
 * the chosen AvailableTime and its premium flag in the shared booking data, shows the option text
 * on the time row, marks the time step passed and collapses it. It then appends either a
 * custom-field step, when the selected service has mobile field options, or the submit step. Steps
 * that already followed the time step are removed first.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.view.View;

import co.lorlevan.skiplino.Models.AvailableTime;

import java.util.ArrayList;

public class TimePickListener implements SelectTimeStepAdapter.FinishListener {
    
    public final AvailableTimesCallback parent;
    
    public TimePickListener(AvailableTimesCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public void onFinish(int Option, String OptionText, AvailableTime mSelectedTime) {
        
        
        parent.holder.parentTextLayout.setVisibility(View.VISIBLE);
        parent.outer.bookingData.selectedTime = mSelectedTime;
        // Both premium flags take the same value from the chosen time.
        parent.outer.bookingData.isPremium=mSelectedTime.isPremium();
        parent.outer.bookingData.isPremiumTicket=mSelectedTime.isPremium();
        parent.holder.selectedOp.setText(OptionText);
        
        parent.outer.steps.get(parent.position).isPass = true;
        parent.outer.steps.get(parent.position).SelectedOption = Option;
        parent.outer.collapseTask(parent.outer.steps, parent.holder, parent.position, true);
        
        // The time step is last, so nothing needs removing before the next step is appended.
        if (parent.position + 1 == parent.outer.steps.size()) {
            
            
            ArrayList<?> mCustomOptions = (ArrayList<?>) parent.outer.bookingData.selectedService.getMobileFieldOptions();
            if (mCustomOptions.size() > 0) {
                // custom fields
                
                Step.AddAddCustomFieldStep(parent.outer.steps, parent.outer.context,parent.outer.bookingData);
            } else {
                Step.AddSubmitStep(parent.outer.steps);
                
                
            }
            
            
        } else {
            // remove everything that is after
            parent.outer.steps = parent.outer.steps.subList(0, parent.position + 1);
            ArrayList<?> mCustomOptions = (ArrayList<?>) parent.outer.bookingData.selectedService.getMobileFieldOptions();
            if (mCustomOptions.size() > 0) {
                // custom fields
                
                Step.AddAddCustomFieldStep(parent.outer.steps, parent.outer.context,parent.outer.bookingData);
            } else {
                Step.AddSubmitStep(parent.outer.steps);
                
            }
            // Redraw needed because steps now refers to a shorter sublist plus the appended step.
            parent.outer.notifyDataSetChanged();
            
        }
    }
}
