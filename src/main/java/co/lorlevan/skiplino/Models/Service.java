/*
 * Maps a service record from JSON onto fields keyed by @SerializedName, with inner classes for the
 * description and for booking options (appointment, virtual, scan, pre-booking and dialog
 * settings). Gson fills the fields, and callers read them through getters or, in the nested
 * booking classes, through public fields. getMobileFieldOptions is the one getter that computes
 * its result, by filtering the stored field options with isShowOnMobile. Appointment converts its
 * start and end strings to Date values through DateUtils each time they are read.
 */
package co.lorlevan.skiplino.Models;

import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Service extends BaseModel {

    @Expose
    @SerializedName("_created_at")
    private String createdAt;

    @Expose
    @SerializedName("_updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("active")
    private boolean active;

    @Expose
    @SerializedName("agentSelect")
    private boolean agentSelect;

    @Expose
    @SerializedName("bookingOptions")
    private BookingOptions bookingOptions;

    /**
     * Typed as BaseModel, so Gson fills only the fields BaseModel declares from the category JSON.
     */
    @Expose
    @SerializedName("category")
    private BaseModel category;

    @Expose
    @SerializedName("character")
    private String character;

    @Expose
    @SerializedName("company")
    private Company company;

    @Expose
    @SerializedName("description")
    private Description description;

    @Expose
    @SerializedName("localizations")
    private HashMap<String, String> localizations;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("options")
    private HashMap<String, String> options;

    /**
     * Stays null when the JSON has no fieldOptions key; getMobileFieldOptions replaces that null
     * with an empty list on its first call.
     */
    @Expose
    @SerializedName("fieldOptions")
    private List<FieldOption> fieldOptions = null;

    /**
     * Each queue is read as a plain BaseModel, so only the fields BaseModel declares are kept.
     */
    @Expose
    @SerializedName("queues")
    private ArrayList<BaseModel> queues;

    @Expose
    @SerializedName("timingGroup")
    private TimingGroup timingGroup;

    /**
     * Taken as sent in the JSON isOpen key; nothing here derives it from the timing group.
     */
    @Expose
    @SerializedName("isOpen")
    private boolean isOpen;

    @Expose
    @SerializedName("branch")
    private Branch branch;

    public BookingOptions getBookingOptions() {
        return bookingOptions;
    }

    public Branch getBranch() {
        return branch;
    }

    public BaseModel getCategory() {
        return category;
    }

    public Company getCompany() {
        return company;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * Builds a new list on every call, so adding to or removing from the result leaves the stored
     * options unchanged. For example, stored options A (shown on mobile), B (not shown) and C
     * (shown) give [A, C], in stored order.
     */
    public List<FieldOption> getMobileFieldOptions() {
        List<FieldOption> filteredFieldOptionsForMobile = new ArrayList<>();
        // Swaps a missing list for an empty one so the loop needs no null case; because this
        // writes the field, later calls also see the empty list.
        if (fieldOptions == null) {
            fieldOptions = new ArrayList<>();
        }
        for (FieldOption fieldOption : fieldOptions)
            if (fieldOption.isShowOnMobile())
                filteredFieldOptionsForMobile.add(fieldOption);
        return filteredFieldOptionsForMobile;
    }

    public ArrayList<BaseModel> getQueues() {
        return queues;
    }

    public TimingGroup getTimingGroup() {
        return timingGroup;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Appointment settings under bookingOptions; duration and startOffset are kept as given, with
     * no unit conversion here.
     */
    public class Appointment {

        @Expose
        @SerializedName("active")
        public boolean active;
        @Expose
        @SerializedName("duration")
        public long duration;
        @Expose
        @SerializedName("end")
        public String end;
        @Expose
        @SerializedName("excludedDays")
        public List<ExcludedDays> excludedDays;
        @Expose
        @SerializedName("scheduling")
        public String scheduling;
        @Expose
        @SerializedName("start")
        public String start;
        @Expose
        @SerializedName("startOffset")
        public long startOffset;

        /**
         * Parses on every call rather than caching, so the result always reflects the current end
         * string; what a null or unparsable string yields depends on DateUtils.parseDate.
         */
        public Date getEnd() {
            return DateUtils.parseDate(end);
        }

        public Date getStart() {
            return DateUtils.parseDate(start);
        }

        /**
         * Its start and end dates stay raw strings, unlike Appointment's start and end, which have
         * Date getters.
         */
        public class ExcludedDays {
            @Expose
            @SerializedName("description")
            public String description;
            @Expose
            @SerializedName("endDate")
            public String endDate;
            @Expose
            @SerializedName("recurring")
            public boolean recurring;
            @Expose
            @SerializedName("startDate")
            public String startDate;

        }

    }

    /**
     * Groups the settings for each booking mode; every member is a public field except dialog,
     * which is read through getDialog.
     */
    public class BookingOptions {

        @Expose
        @SerializedName("appointment")
        public Appointment appointment;

        @Expose
        @SerializedName("virtual")
        public Virtual virtual;

        @Expose
        @SerializedName("scan")
        public Scan scan;

        @Expose
        @SerializedName("dialog")
        private _Dialog dialog;

        public _Dialog getDialog() {
            return dialog;
        }

        @Expose
        @SerializedName("preBooking")
        public PreBooking preBooking;

        /**
         * Dialog settings under the "dialog" key; PreBookingStep holds a text, an active flag and
         * two DialogButton entries (cancel and book), each with its own text and active flag.
         */
        public class _Dialog {

            @Expose
            @SerializedName("preBooking")
            private PreBookingStep preBooking;

            public PreBookingStep getPreBooking() {
                return preBooking;
            }

            public class PreBookingStep {

                @Expose
                @SerializedName("text")
                public String text;

                @Expose
                @SerializedName("cancelButton")
                public DialogButton cancelButton;

                @Expose
                @SerializedName("bookButton")
                public DialogButton bookButton;

                @Expose
                @SerializedName("active")
                public boolean active;

                public class DialogButton {

                    @Expose
                    @SerializedName("text")
                    public String text;

                    @Expose
                    @SerializedName("active")
                    public boolean active;

                }

            }

        }
    }

    /**
     * Virtual booking setting: an active flag plus a sponsor whose name, description and logo are
     * kept as strings.
     */
    public class Virtual {

        @Expose
        @SerializedName("active")
        public boolean active;

        @Expose
        @SerializedName("sponsor")
        public Sponsor sponsor;

        public class Sponsor {
            @Expose
            @SerializedName("name")
            public String name;

            @Expose
            @SerializedName("description")
            public String description;

            @Expose
            @SerializedName("logo")
            public String logo;
        }

    }

    /**
     * Declared static, unlike the other nested classes here, so it can be created without an
     * enclosing Service instance.
     */
    public static class Description {

        @Expose
        @SerializedName("text")
        private String text;

        public String getText() {
            return text;
        }
    }

    /**
     * Carries only an active flag for pre-booking.
     */
    public class PreBooking {
        @Expose
        @SerializedName("active")
        public boolean active;
    }

    /**
     * Carries only an active flag for scanning.
     */
    public class Scan {
        @Expose
        @SerializedName("active")
        public boolean active;
    }

}
