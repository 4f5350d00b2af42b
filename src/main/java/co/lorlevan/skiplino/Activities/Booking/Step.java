/*
 * Holds the state of one wizard row, plus static helpers that append typed steps to a shared list
 * or find steps in it by ID. Pick listeners set isPass and SelectedOption on a row, truncate the
 * list after it and call one of the Add methods to append the step that follows. List order is
 * therefore the order in which the user walks the wizard. Lookups scan from the front and return
 * the first match.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.content.Context;

import co.lorlevan.skiplino.R;

import java.util.Calendar;
import java.util.List;

/**
 * One row of the booking wizard. ID names the kind of step: 1 queue, 2 service, 3 transport,
 * 4 appointment date, 5 time, 6 custom fields, 7 date and slot together, 98 not-robot check,
 * 99 submit. SelectedOption is -1 until something is chosen.
 */
public class Step {
    public int ID;
    public String StepName;
    /**
     * Passed through as given; the Add helpers set it to true unless a caller supplies a value.
     */
    public boolean isNew;
    public String StepQuestionString;
    public String StepSelectedString;
    public int StepColor;
    /**
     * Set to true by the pick listeners once a choice is applied to this step.
     */
    public boolean isPass = false;
    public int SelectedOption = -1;
    /**
     * Null until a date is stored; getSelectedDate returns it as is.
     */
    public Calendar selectedDate;

    public Step(int ID, String StepName, boolean isNew, String StepQuestionString, String StepSelectedString, int StepColor) {
        this.ID = ID;
        this.StepName = StepName;
        this.isNew = isNew;
        this.StepQuestionString = StepQuestionString;
        this.StepSelectedString = StepSelectedString;
        this.StepColor = StepColor;
    }

    public Calendar getSelectedDate() {
        return selectedDate;
    }

    public static void AddSelectServiceStep(List<Step> steps, Context context) {
        // Same as passing isNew true.
        AddSelectServiceStep(steps, context, true);
    }

    public static void AddSelectServiceStep(List<Step> steps, Context context, boolean isNew) {
        // The question text, selected text and colour are read from the Context's resources when
        // the step is created.
        steps.add(new Step(2, "SelectServiceStep", isNew
                , context.getResources().getString(R.string.SelectYourService)
                , context.getResources().getString(R.string.ServiceSelected)
                , context.getResources().getColor(R.color.blue)));
    }

    public static void AddSelectTransportStep(List<Step> steps, Context context) {
        steps.add(new Step(3, "SelectTransportStep", true
                , context.getResources().getString(R.string.SelectYourTransport)
                , context.getResources().getString(R.string.TransportSelected)
                , context.getResources().getColor(R.color.blue)));
    }

    public static void AddSelectAppointmentStep(List<Step> steps, Context context, boolean isNew) {
        steps.add(new Step(4, "SelectAppointmentStep", isNew
                , context.getResources().getString(R.string.SelectYourAppointmentDate)
                , context.getResources().getString(R.string.AppointmentDateSelected)
                , context.getResources().getColor(R.color.blue)));
    }

    public static void AddSelectTimeStep(List<Step> steps, Context context) {
        steps.add(new Step(5, "SelectTimeStep", true
                , context.getResources().getString(R.string.SelectYourTime)
                , context.getResources().getString(R.string.TimeSelected)
                , context.getResources().getColor(R.color.blue)));
    }

    public static void AddAddCustomFieldStep(List<Step> steps, Context context, bookingData bookingData) {
        steps.add(new Step(6, "CustomFieldStep", true
                , context.getResources().getString(R.string.FillYourDetails)
                , context.getResources().getString(R.string.DetailsFilled)
                , context.getResources().getColor(R.color.blue)));
    }

    public static void AddSelectAllInOneAppointmentStep(List<Step> steps, Context context) {
        steps.add(new Step(7, "SelectAllInOneAppointmentStep", true
                , context.getResources().getString(R.string.SelectYourAppointment)
                , context.getResources().getString(R.string.AppointmentSelected)
                , context.getResources().getColor(R.color.blue)));
    }

    public static void AddSubmitStep(List<Step> steps) {
        // Needs no Context: the submit row carries empty question and selected strings and colour
        // 0.
        steps.add(new Step(99, "SubmitStep", true, "", "", 0));
    }

    public static boolean hasAppointmentStep(List<Step> steps) {
        return indexOfAppointmentStep(steps) != -1;
    }

    /**
     * Only steps with ID 4 count; a date-and-slot step with ID 7 does not. Example: IDs 1, 2, 4, 5
     * give index 2, and a list without ID 4 gives -1.
     */
    public static int indexOfAppointmentStep(List<Step> steps) {
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).ID == 4)
                return i;
        }
        return -1;
    }

    public static Step getAppointmentStep(List<Step> steps) {
        // Null when no step has ID 4.
        return hasAppointmentStep(steps) ? steps.get(indexOfAppointmentStep(steps)) : null;
    }

    public static Step getServiceStep(List<Step> steps) {
        // Scans the list twice; returns null when no step has ID 2.
        return indexOfServiceStep(steps) != -1 ? steps.get(indexOfServiceStep(steps)) : null;
    }

    /** The queue picked in the queue step; 0 when there is a single queue and so no queue step. */
    public static int getQueueQSelectedOption(List<Step> steps) {
        for (Step step : steps) {
            // A queue step that has not been answered yet still returns its SelectedOption, which
            // is -1.
            if (step.ID == 1)
                return step.SelectedOption;
        }
        return 0;
    }

    public static int indexOfServiceStep(List<Step> steps) {
        // Example: IDs 1, 2, 3 give index 1; if several steps have ID 2, the first one wins.
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).ID == 2)
                return i;
        }
        return -1;
    }
}
