/*
 * Builds the booking form for the selected service as a RecyclerView list. There is one row per
 * custom field, plus a final row that holds only the next-step button. Each field row is
 * prefilled, in order of priority, from answers stored for this service, from the signed-in
 * customer's profile, or from values collected on an earlier tap. Date, Dropdown, Radio and
 * MultiSelect rows open dialogs and write the chosen text into the row's input; Radio and
 * MultiSelect also keep per-option flags in FieldData by position. Tapping the button reads every
 * attached row into ticketOptions, checks each value by field type, and marks failing rows. It
 * calls finishListener.onFinish only when no row fails.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.CodeHelper.utils.TextValidator;
import co.lorlevan.skiplino.Models.AppConfiguration;
import co.lorlevan.skiplino.Models.Customer;
import co.lorlevan.skiplino.Models.FieldOption;
import co.lorlevan.skiplino.R;

import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.bridabex.common.util.Validator;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomFieldAdapter extends RecyclerView.Adapter {
    /**
     * The picker that is currently open, if any. The dismiss listener sets it back to null, so the
     * next focus on a Date row builds a new picker around that row's own Calendar and input
     * instead of reusing one bound to another row.
     */
    public DatePickerDialog datePickerDialog;
    /**
     * Listeners below cast this to BookingActivity to read and set its edittext field and its
     * window, so the adapter only works when it is created with that activity.
     */
    public Context context;
    /**
     * Either only the fields that require pre-validation or the service's whole field list, chosen
     * in the constructor. Index i of this list is adapter position i, and the button row comes
     * after the last field.
     */
    public List<FieldOption> itemList = new ArrayList<>();

    /**
     * The same map object as bookingData.ticketOptions, so the button's clear and refill are
     * visible through bookingData as well. On bind, a non-empty map is also used to restore values
     * into rows when no stored answers exist.
     */
    public HashMap<String, String> ticketOptions;
    /**
     * Holds the same value forms as ticketOptions, but only for fields flagged
     * isRequireValidation. It is rebuilt from empty on each button tap.
     */
    public HashMap<String, String> ticketOptionsForServerValidation;
    /**
     * Answers stored in AppConfiguration under the selected service's id, keyed by param name. It
     * stays null when nothing is stored for that service, which moves prefill to the profile or
     * ticketOptions branches.
     */
    public HashMap<String, String> prefTicketOptions;
    /**
     * Per-option selection flags for Radio and MultiSelect rows, keyed by adapter position; each
     * array has one slot per option in that field's list. For example, options [A, B, C] with A
     * and C chosen give [true, false, true]. The flags are written by prefill, defaults and
     * dialogs, and read back when values are collected and checked.
     */
    public HashMap<Integer, boolean[]> FieldData = new HashMap<>();

    public List<Step> steps;

    /**
     * When this is null the next-step button does nothing at all: no values are collected, nothing
     * is checked, and nothing is called.
     */
    public FinishListener finishListener = null;

    /**
     * Used on the button tap to find each field's holder by position. Rows that are not currently
     * attached return no holder and count as failed.
     */
    public RecyclerView rv;

    /**
     * True when at least one of the service's fields requires pre-validation, in which case
     * itemList holds only those fields. The value is passed to onFinish and also controls the
     * row-locking branch in onBindViewHolder.
     */
    public boolean requirePreValidation = false;

    /**
     * Requires bookingData.selectedService and its mobile field list to be non-null, because both
     * are read without checks.
     */
    public CustomFieldAdapter(Context c, bookingData bookingData, List<Step> steps, int pos, RecyclerView rv) {
        // First pass keeps only the fields that need pre-validation. For example, fields A (pre),
        // B and C (pre) give itemList [A, C] and set the flag to true. If no field qualifies, the
        // empty list built here is replaced below.
        for (int i = 0; i < bookingData.selectedService.getMobileFieldOptions().size(); i++) {
            if (bookingData.selectedService.getMobileFieldOptions().get(i).isRequirePreValidation()) {
                itemList.add(bookingData.selectedService.getMobileFieldOptions().get(i));
                requirePreValidation = true;
            }
        }
        if (!requirePreValidation) {
            // Assigning here makes itemList refer to the service's own list object rather than a
            // copy, so the service's list and the adapter's rows always line up.
            itemList = bookingData.selectedService.getMobileFieldOptions();
        }
        context = c;
        ticketOptions = bookingData.ticketOptions;


        // Both null checks are needed before the cast, because either the whole store or the entry
        // for this service id may be missing. The cast assumes that the stored value for a service
        // is a String-to-String map.
        if (AppConfiguration.instance.getBookingCustomFieldStoredData() != null && AppConfiguration.instance.getBookingCustomFieldStoredData().get(bookingData.selectedService.id) != null) {
            prefTicketOptions = (HashMap<String, String>) AppConfiguration.instance.getBookingCustomFieldStoredData().get(bookingData.selectedService.id);
        }

        this.steps = steps;
        this.rv = rv;

        // Starts empty for each adapter. It is filled only when the button is tapped.
        ticketOptionsForServerValidation = new HashMap<>();

    }

    @Override
    public int getItemCount() {
        // The extra row is the next-step button. For example, three fields give four rows, and
        // position 3 binds as the button.
        return itemList.size() + 1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both row kinds inflate the same layout; onBindViewHolder then shows or hides the text,
        // checkbox and button parts by position and field type.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.cell_booking_custom_item, parent, false);
        return new ViewHolders(view);
    }

    /**
     * A single holder type carries every widget a row might need (text input, checkbox, country
     * picker and button). Binding chooses which ones are visible.
     */
    public class ViewHolders extends RecyclerView.ViewHolder {
        public CheckBox checkbox;
        public TextView parsName, title, description, tx_required;
        public EditText input;
        public LinearLayout text_input_layout, checkBox_input_layout;
        public Button btn_nextStep;
        public CountryCodePicker ed_countryPicker;


        public ViewHolders(View itemView) {
            super(itemView);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            btn_nextStep = itemView.findViewById(R.id.btn_nextStep);
            parsName = itemView.findViewById(R.id.parsName);
            input = itemView.findViewById(R.id.input);
            tx_required = itemView.findViewById(R.id.required);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            text_input_layout = itemView.findViewById(R.id.text_input_layout);
            checkBox_input_layout = itemView.findViewById(R.id.checkBox_input_layout);
            // The country picker stays hidden until a Mobile row makes it visible. It is still
            // looked up for every row because the disabling branch and the collection code touch
            // it.
            ed_countryPicker = itemView.findViewById(R.id.ed_countryPicker);
            ed_countryPicker.setNumberAutoFormattingEnabled(false);
            // Asks the input method manager to hide the keyboard for this input's window as soon
            // as the holder is created.
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);


        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolders holders = (ViewHolders) holder;

        // A non-recyclable holder is never rebound to another position. Its listeners, disabled
        // state and visibility, all set for one field, therefore stay with that field.
        holders.setIsRecyclable(false);

        // A field that requires pre-validation is greyed out and locked only while the adapter
        // shows the full list, that is, when requirePreValidation is false. It then stays visible
        // but cannot be edited.
        if (position < itemList.size())
            if (itemList.get(position).isRequirePreValidation() && !requirePreValidation) {
                if (holders.input != null) {
                    holders.input.setEnabled(false);
                    holders.input.setFocusable(false);
                    holders.input.setClickable(false);
                    holders.input.setAlpha(0.5f);
                    holders.input.setEnabled(false);

                }
                if (holders.ed_countryPicker != null) {
                    holders.ed_countryPicker.setEnabled(false);
                    holders.ed_countryPicker.setFocusable(false);
                    holders.ed_countryPicker.setClickable(false);
                    holders.ed_countryPicker.setAlpha(0.5f);
                    holders.ed_countryPicker.setEnabled(false);
                    // Besides disabling the view, this stops taps from opening the picker's
                    // country selection, so the country code cannot change either.
                    holders.ed_countryPicker.setCcpClickable(false);

                }
            }


        // The row one past the last field is the button row: the input area is hidden and only the
        // next-step button is shown.
        if (position == itemList.size()) {
            holders.text_input_layout.setVisibility(View.GONE);
            holders.btn_nextStep.setVisibility(View.VISIBLE);
            holders.btn_nextStep.setOnClickListener(view -> {
                if (finishListener != null) {
                    // Both maps are emptied first, so a field that fails or has no attached row on
                    // this tap keeps no value from an earlier tap. Because ticketOptions is
                    // shared, bookingData sees the cleared map too.
                    ticketOptions.clear();
                    ticketOptionsForServerValidation.clear();
                    //clear focus and clear keyboard
                    if (((BookingActivity) context).edittext != null) {
                        ((BookingActivity) context).edittext.clearFocus();
                        ((BookingActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // The activity's edittext is the last input that gained focus, recorded by
                        // the focus listener at the end of onBindViewHolder. Clearing it and
                        // hiding the keyboard before reading means no input is still being edited
                        // during collection.
                        OtherUtilises.hideSoftKeyboard((BookingActivity) context);
                    }
                    boolean error = false;
                    // For each field, the loop fetches the holder at the same adapter position and
                    // does three things in order: it stores the value, checks it against the
                    // field's rules, and then styles the row as failed or passed.
                    for (int i = 0; i < itemList.size(); i++) {
                        ViewHolders viewHolders = (ViewHolders) rv.findViewHolderForAdapterPosition(i);
                        boolean validation = false;
                        // No value is stored for a detached row, and its validation stays false
                        // further down. Any field scrolled out of view therefore sets error and
                        // stops onFinish from being called.
                        if (viewHolders == null) {
                            // A detached row has no values to read.
                        } else if (itemList.get(i).getType() == FieldOption.OptionType.Mobile) {
                            // The number is read from the country picker, which joins its selected
                            // country code with the digits typed into the input registered at
                            // setup.
                            ticketOptions.put(itemList.get(i).getParamName(), viewHolders.ed_countryPicker.getFullNumberWithPlus());
                        } else if (itemList.get(i).getType() == FieldOption.OptionType.MultiSelect) {
                            // Flags are mapped to the chosen option strings and written as a JSON
                            // array. For example, flags [true, false, true] over [A, B, C] give
                            // ["A","C"]. This is the JSON array form that the MultiSelect prefill
                            // branch parses.
                            ticketOptions.put(itemList.get(i).getParamName(), new Gson().toJson(OtherUtilises.boolToArrayList(FieldData.get(i), itemList.get(i).getMultiSelectOptions().getList())));
                        } else if (itemList.get(i).getType() == FieldOption.OptionType.Checkbox) {
                            // The hidden input's text is joined with "true" or "false". With an
                            // empty input and the box ticked, the stored value is "true", which is
                            // the exact string the checkbox prefill compares against.
                            ticketOptions.put(itemList.get(i).getParamName(), viewHolders.input.getText().toString() + viewHolders.checkbox.isChecked());
                        } else {
                            // Every other type stores the input's raw text. For a Date row this is
                            // whatever the picker wrote, as year-month-day without zero padding.
                            ticketOptions.put(itemList.get(i).getParamName(), viewHolders.input.getText().toString());
                        }
                        //add to server validation
                        if (viewHolders != null && itemList.get(i).isRequireValidation()) {
                            if (itemList.get(i).getType() == FieldOption.OptionType.Mobile) {
                                ticketOptionsForServerValidation.put(itemList.get(i).getParamName(), viewHolders.ed_countryPicker.getFullNumberWithPlus());
                            } else if (itemList.get(i).getType() == FieldOption.OptionType.MultiSelect) {
                                ticketOptionsForServerValidation.put(itemList.get(i).getParamName(), new Gson().toJson(OtherUtilises.boolToArrayList(FieldData.get(i), itemList.get(i).getMultiSelectOptions().getList())));
                            } else if (itemList.get(i).getType() == FieldOption.OptionType.Checkbox) {
                                ticketOptionsForServerValidation.put(itemList.get(i).getParamName(), viewHolders.input.getText().toString() + viewHolders.checkbox.isChecked());
                            } else {
                                ticketOptionsForServerValidation.put(itemList.get(i).getParamName(), viewHolders.input.getText().toString());
                            }
                        }
                        if (viewHolders != null) {
                            if (itemList.get(i).getType().equals(FieldOption.OptionType.Text)) {
                                // An optional Text field skips the presence check. For a required
                                // one, the result of Validator.hasText on the input and
                                // description views decides whether the length checks run at all.
                                if (!itemList.get(i).isRequired() || Validator.hasText(viewHolders.input, viewHolders.description)) {
                                    // The max check applies only when a range exists, its min is
                                    // non-null and its max is non-zero. For example, with max 10,
                                    // a 12-character value shows the max message and leaves
                                    // validation false.
                                    if (itemList.get(i).getTextOptions().getRange() != null
                                            && itemList.get(i).getTextOptions().getRange().getMin() != null
                                            && itemList.get(i).getTextOptions().getRange().getMax() != 0
                                            && viewHolders.input.getText().length() > itemList.get(i).getTextOptions().getRange().getMax()) {
                                        // The message is the field name followed by a localized
                                        // template, formatted with the limit. Locale.getDefault()
                                        // is passed here as a trailing format argument, so the
                                        // template's first placeholder receives the range number.
                                        viewHolders.description.setText(String.format(itemList.get(i).getName().concat(context.getString(R.string.Must_be_n_characters_max)), itemList.get(i).getTextOptions().getRange().getMax(), Locale.getDefault()));
                                    } else if (itemList.get(i).getTextOptions().getRange() == null
                                            || itemList.get(i).getTextOptions().getRange().getMin() == null
                                            || itemList.get(i).getTextOptions().getRange().getMin() == 0
                                            || viewHolders.input.getText().length() >= itemList.get(i).getTextOptions().getRange().getMin()) {
                                        validation = true;
                                    } else {
                                        viewHolders.description.setText(String.format(itemList.get(i).getName().concat(context.getString(R.string.Must_be_n_characters_min)), itemList.get(i).getTextOptions().getRange().getMin(), Locale.getDefault()));
                                    }
                                } else {
                                    validation = false;
                                }
                            } else if (itemList.get(i).getType().equals(FieldOption.OptionType.Number)) {
                                // A Number field uses the same rules as Text, and they count
                                // characters, not numeric size. With max 4, for example, "12345"
                                // fails because it has five characters.
                                if (!itemList.get(i).isRequired() || Validator.hasText(viewHolders.input, viewHolders.description)) {
                                    if (itemList.get(i).getTextOptions().getRange() != null
                                            && itemList.get(i).getTextOptions().getRange().getMin() != null
                                            && itemList.get(i).getTextOptions().getRange().getMax() != 0
                                            && viewHolders.input.getText().length() > itemList.get(i).getTextOptions().getRange().getMax()) {
                                        viewHolders.description.setText(String.format(itemList.get(i).getName().concat(context.getString(R.string.Must_be_n_characters_max)), itemList.get(i).getTextOptions().getRange().getMax(), Locale.getDefault()));
                                    } else if (itemList.get(i).getTextOptions().getRange() == null
                                            || itemList.get(i).getTextOptions().getRange().getMin() == null
                                            || itemList.get(i).getTextOptions().getRange().getMin() == 0
                                            || viewHolders.input.getText().length() >= itemList.get(i).getTextOptions().getRange().getMin()) {
                                        validation = true;
                                    } else {
                                        viewHolders.description.setText(String.format(itemList.get(i).getName().concat(context.getString(R.string.Must_be_n_characters_min)), itemList.get(i).getTextOptions().getRange().getMin(), Locale.getDefault()));
                                    }
                                } else {
                                    validation = false;
                                }
                            } else if (itemList.get(i).getType().equals(FieldOption.OptionType.Email)) {
                                // An Email field goes through the same presence and length gates
                                // as Text, but passing them leads to a pattern check rather than
                                // an automatic pass.
                                if (!itemList.get(i).isRequired() || Validator.hasText(viewHolders.input, viewHolders.description)) {
                                    if (itemList.get(i).getTextOptions().getRange() != null
                                            && itemList.get(i).getTextOptions().getRange().getMin() != null
                                            && itemList.get(i).getTextOptions().getRange().getMax() != 0
                                            && viewHolders.input.getText().length() > itemList.get(i).getTextOptions().getRange().getMax()) {
                                        viewHolders.description.setText(String.format(itemList.get(i).getName().concat(context.getString(R.string.Must_be_n_characters_max)), itemList.get(i).getTextOptions().getRange().getMax(), Locale.getDefault()));
                                    } else if (itemList.get(i).getTextOptions().getRange() == null
                                            || itemList.get(i).getTextOptions().getRange().getMin() == null
                                            || itemList.get(i).getTextOptions().getRange().getMin() == 0
                                            || viewHolders.input.getText().length() >= itemList.get(i).getTextOptions().getRange().getMin()) {
                                        validation = Validator.isValid(viewHolders.description, viewHolders.input, "^[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.[a-zA-Z.]{2,}$", R.string.invalid_email, itemList.get(i).isRequired());
                                    } else {
                                        viewHolders.description.setText(String.format(itemList.get(i).getName().concat(context.getString(R.string.Must_be_n_characters_min)), itemList.get(i).getTextOptions().getRange().getMin(), Locale.getDefault()));
                                    }
                                } else {
                                    validation = false;
                                }
                            } else if (itemList.get(i).getType().equals(FieldOption.OptionType.Mobile)) {
                                // A Mobile field measures length on the input, which holds only
                                // the typed digits; the country code lives in the picker and is
                                // not counted.
                                if (!itemList.get(i).isRequired() || Validator.hasText(viewHolders.input, viewHolders.description)) {
                                    if (itemList.get(i).getTextOptions().getRange() != null
                                            && itemList.get(i).getTextOptions().getRange().getMin() != null
                                            && itemList.get(i).getTextOptions().getRange().getMax() != 0
                                            && viewHolders.input.getText().length() > itemList.get(i).getTextOptions().getRange().getMax()) {
                                        viewHolders.description.setText(String.format(itemList.get(i).getName().concat(context.getString(R.string.Must_be_n_characters_max)), itemList.get(i).getTextOptions().getRange().getMax(), Locale.getDefault()));
                                    } else if (itemList.get(i).getTextOptions().getRange() == null
                                            || itemList.get(i).getTextOptions().getRange().getMin() == null
                                            || itemList.get(i).getTextOptions().getRange().getMin() == 0
                                            || viewHolders.input.getText().length() >= itemList.get(i).getTextOptions().getRange().getMin()) {
                                        // The pattern accepts an optional plus with one to three
                                        // digits and an optional hyphen or space, followed by 3 to
                                        // 14 digits. For example, "12345" passes and "12" fails.
                                        validation = Validator.isValid(viewHolders.description, viewHolders.input, "^(\\+\\d{1,3}[- ]?)?\\d{3,14}$", R.string.invalid_mobile, itemList.get(i).isRequired());
                                    } else {
                                        viewHolders.description.setText(String.format(itemList.get(i).getName().concat(context.getString(R.string.Must_be_n_characters_min)), itemList.get(i).getTextOptions().getRange().getMin(), Locale.getDefault()));
                                    }
                                } else {
                                    validation = false;
                                }
                            } else if (itemList.get(i).getType().equals(FieldOption.OptionType.Checkbox)) {
                                // A checkbox field has no text rules: a required one must be
                                // ticked, and an optional one always passes.
                                if (itemList.get(i).isRequired()) {
                                    validation = viewHolders.checkbox.isChecked();
                                } else {
                                    validation = true;
                                }
                            } else if (itemList.get(i).getType().equals(FieldOption.OptionType.Date)) {
                                // Date, Dropdown and Radio rows get their text only from their
                                // dialogs, prefill or defaults. A required one therefore passes
                                // once that text is non-empty.
                                if (itemList.get(i).isRequired()) {
                                    if (Validator.hasText(viewHolders.input, viewHolders.description)) {
                                        validation = true;
                                    } else {
                                        validation = false;
                                    }
                                } else {
                                    validation = true;
                                }
                            } else if (itemList.get(i).getType().equals(FieldOption.OptionType.Dropdown)) {
                                if (itemList.get(i).isRequired()) {
                                    if (Validator.hasText(viewHolders.input, viewHolders.description)) {
                                        validation = true;
                                    } else {
                                        validation = false;
                                    }
                                } else {
                                    validation = true;
                                }
                            } else if (itemList.get(i).getType().equals(FieldOption.OptionType.Radio)) {
                                if (itemList.get(i).isRequired()) {
                                    if (Validator.hasText(viewHolders.input, viewHolders.description)) {
                                        validation = true;
                                    } else {
                                        validation = false;
                                    }
                                } else {
                                    validation = true;
                                }
                            } else if (itemList.get(i).getType().equals(FieldOption.OptionType.MultiSelect)) {
                                // A MultiSelect field's presence check runs on the summary text in
                                // the input. Its count rules use the flags in FieldData, and
                                // getRange() must be non-null for these fields because it is read
                                // without a check.
                                if (!itemList.get(i).isRequired() || Validator.hasText(viewHolders.input, viewHolders.description)) {
                                    if (itemList.get(i).getMultiSelectOptions().getRange().isActive()) {
                                        // When the range is active, the number of true flags must
                                        // lie between min and max, inclusive. For example, with
                                        // min 2 and one option chosen, the min message is shown
                                        // and validation stays false.
                                        if (itemList.get(i).getMultiSelectOptions().getRange().getMin() != null && itemList.get(i).getMultiSelectOptions().getRange().getMin() > OtherUtilises.truesInArray(FieldData.get(i))) {
                                            viewHolders.description.setText(String.format(itemList.get(i).getName().concat(context.getString(R.string.Must_be_n_characters_min)), itemList.get(i).getMultiSelectOptions().getRange().getMin(), Locale.getDefault()));
                                        } else if (itemList.get(i).getMultiSelectOptions().getRange().getMax() == null || itemList.get(i).getMultiSelectOptions().getRange().getMax() >= OtherUtilises.truesInArray(FieldData.get(i))) {
                                            validation = true;
                                        } else {
                                            viewHolders.description.setText(String.format(itemList.get(i).getName().concat(context.getString(R.string.Must_be_n_characters_max)), itemList.get(i).getMultiSelectOptions().getRange().getMax(), Locale.getDefault()));
                                        }
                                    } else {
                                        validation = true;
                                    }

                                } else {
                                    validation = false;
                                }
                            } else {
                                // Any other field type passes without checks.
                                validation = true;
                            }
                        } else {
                            validation = false;
                        }
                        // A failed row sets error for the whole tap. A row with no attached holder
                        // is skipped here, because there is no view to style.
                        if (!validation) {
                            error = true;
                            if (viewHolders == null) continue;
                            viewHolders.checkbox.setTextColor(Color.RED);
                            viewHolders.input.setBackground(context.getDrawable(R.drawable.editbox_error_border));
                            viewHolders.description.setTextColor(Color.RED);
                            // setCompoundDrawables uses the drawable's current bounds as they are,
                            // so the icon needs explicit bounds to be drawn at its natural size.
                            Drawable ic_error = context.getResources().getDrawable(R.drawable.ic_input_error);
                            ic_error.setBounds(0, 0, ic_error.getIntrinsicWidth(), ic_error.getIntrinsicHeight());
                            // In right-to-left layouts the error icon goes on the left edge,
                            // otherwise on the right.
                            if (OtherUtilises.checkRTL(context)) {
                                viewHolders.input.setCompoundDrawables(ic_error, null, null, null);
                            } else {
                                viewHolders.input.setCompoundDrawables(null, null, ic_error, null);
                            }
                        } else {
                            viewHolders.description.setText(itemList.get(i).getDescription());
                            viewHolders.description.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                            viewHolders.checkbox.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));

                            viewHolders.input.setBackgroundColor(context.getResources().getColor(R.color.EditBoxBackground));
                            viewHolders.input.setTextAppearance(context, R.style.EditTextTHeme);
                            viewHolders.input.setCompoundDrawables(null, null, null, null);
                            if (itemList.get(i).getType() == FieldOption.OptionType.Date) {
                                if (OtherUtilises.checkRTL(context)) {
                                    viewHolders.input.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calander, 0, 0, 0);
                                } else {
                                    viewHolders.input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calander, 0);
                                }
                            } else if (itemList.get(i).getType() == FieldOption.OptionType.Dropdown || itemList.get(i).getType() == FieldOption.OptionType.MultiSelect || itemList.get(i).getType() == FieldOption.OptionType.Radio) {
                                if (OtherUtilises.checkRTL(context)) {
                                    viewHolders.input.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_drop_down_arrow, 0, 0, 0);
                                } else {
                                    viewHolders.input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down_arrow, 0);
                                }
                            }
                        }
                    }
                    // onFinish receives both maps and the pre-validation flag only when every row
                    // passed, so the caller can tell whether this was the pre-validation subset or
                    // the full form.
                    if (!error)
                        finishListener.onFinish(ticketOptions, ticketOptionsForServerValidation, requirePreValidation);
                }
            });

        } else {
            // A Checkbox row swaps the text area for the checkbox, labels it with the field name
            // and ticks it by the field's default. Stored answers may change the tick further
            // down.
            if (itemList.get(position).getType().equals(FieldOption.OptionType.Checkbox)) {
                holders.text_input_layout.setVisibility(View.GONE);
                holders.checkBox_input_layout.setVisibility(View.VISIBLE);
                holders.checkbox.setText(itemList.get(position).getName());
                holders.checkbox.setChecked(itemList.get(position).getCheckboxOptions().isDefault());
            }
            // The param name is written into a hidden label, and every prefill lookup below
            // compares stored keys against this label's text.
            holders.parsName.setText(itemList.get(position).getParamName());

            // The customer whose profile values feed the name, email, mobile, gender and birthday
            // prefills.
            Customer contact = Customer.instance;

            // The loop walks the stored entries. The first entry whose key matches the param name,
            // ignoring case, is applied by field type and ends the loop. An entry that does not
            // match can still write a profile value for the row's param name, and a later matching
            // entry overwrites it. HashMap iteration order is not fixed.
            if (prefTicketOptions != null) {
                for (Map.Entry<String, String> entry : prefTicketOptions.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equalsIgnoreCase(holders.parsName.getText().toString())) {
                        // The stored JSON array is used only if every stored option still exists
                        // in the field's list. For example, a stored ["A","C"] with list [A, B, C]
                        // shows A,C in the input and flags [true, false, true]. If the stored
                        // array holds an option no longer in the list, the input is left alone and
                        // the existing flags are kept, or an all-false array is created.
                        if (itemList.get(position).getType().equals(FieldOption.OptionType.MultiSelect)) {
                            boolean flag = true;
                            ArrayList<String> list_selected = new ArrayList<>();
                            try {
                                JSONArray arr = new JSONArray(value);
                                ArrayList<String> list = new ArrayList<>();
                                for (int i = 0; i < arr.length(); i++) {
                                    list.add(arr.getString(i));
                                }
                                list_selected = list;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!list_selected.isEmpty()) {
                                for (int i = 0; i < list_selected.size(); i++) {
                                    if (!itemList.get(position).getMultiSelectOptions().getList().contains(list_selected.get(i))) {
                                        flag = false;
                                    }
                                }
                            }
                            if (flag) {
                                // Cutting the first and last characters removes the JSON brackets,
                                // and removing quotes leaves the options joined by commas, so
                                // ["A","C"] is shown as A,C.
                                holders.input.setText(value.substring(1, value.length() - 1).replaceAll("\"", ""));
                                boolean temp_bool[] = new boolean[itemList.get(position).getMultiSelectOptions().getList().size()];
                                for (int i = 0; i < list_selected.size(); i++) {
                                    for (int j = 0; j < itemList.get(position).getMultiSelectOptions().getList().size(); j++) {
                                        if (itemList.get(position).getMultiSelectOptions().getList().get(j).equals(list_selected.get(i))) {
                                            temp_bool[j] = true;
                                        }
                                    }
                                }
                                // This replaces whatever flags this position held before, so each
                                // rebind with stored answers resets the selection to the stored
                                // one.
                                FieldData.put(position, temp_bool);
                            } else {
                                if (FieldData.get(position) == null) {
                                    FieldData.put(position, new boolean[itemList.get(position).getMultiSelectOptions().getList().size()]);
                                }
                            }
                            break;
                        } else if (itemList.get(position).getType().equals(FieldOption.OptionType.Dropdown)) {
                            // A stored dropdown value is shown only if it is still one of the
                            // field's options; otherwise the input is left as it was.
                            if (itemList.get(position).getDropdownOptions().getList().contains(value)) {
                                holders.input.setText(value);
                            }
                            break;
                        } else if (itemList.get(position).getType().equals(FieldOption.OptionType.Radio)) {
                            // Flags are created from the stored value only when none exist. A
                            // choice already made in the dialog therefore survives a rebind, even
                            // though the input text is reset to the stored value.
                            if (itemList.get(position).getRadioOptions().getList().contains(value)) {
                                holders.input.setText(value);
                                if (FieldData.get(position) == null) {
                                    FieldData.put(position, new boolean[itemList.get(position).getRadioOptions().getList().size()]);
                                    for (int i = 0; i < itemList.get(position).getRadioOptions().getList().size(); i++) {
                                        if (itemList.get(position).getRadioOptions().getList().get(i).equals(value)) {
                                            FieldData.get(position)[i] = true;
                                        } else {
                                            FieldData.get(position)[i] = false;
                                        }
                                    }
                                }
                            }
                            break;
                        } else if (itemList.get(position).getType().equals(FieldOption.OptionType.Checkbox)) {
                            // Only the exact string "true" ticks the box; any other stored value
                            // unticks it, overriding the default set above.
                            if (value.equals("true")) {
                                holders.checkbox.setChecked(true);
                            } else {
                                holders.checkbox.setChecked(false);
                            }
                            break;
                        } else if (itemList.get(position).getType().equals(FieldOption.OptionType.Date)) {
                            if (value != null && !value.isEmpty()) {
                                // The bounds test uses the stored date, parsed as yyyy-MM-dd in
                                // UTC. An unparsable stored value is skipped.
                                Calendar c = Calendar.getInstance(Locale.getDefault());
                                c.setTimeZone(DateUtils.getTimeZone("UTC"));
                                if (holders.input != null) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                    try {
                                        c.setTime(sdf.parse(value));
                                    } catch (Exception e) {
                                        // A null Calendar marks the stored value as unparsable,
                                        // which skips the bounds test, so nothing is written to
                                        // the input.
                                        c = null;
                                    }
                                }
                                // Bounds are exclusive and are applied whatever the range's active
                                // flag is. A date equal to min or max is not shown, and when both
                                // bounds are null the stored date is not shown either.
                                if (c != null && itemList.get(position).getDateOptions() != null && itemList.get(position).getDateOptions().getRange() != null) {
                                    if (itemList.get(position).getDateOptions().getRange().getMax() != null && itemList.get(position).getDateOptions().getRange().getMin() != null) {
                                        if (c.getTime().before(itemList.get(position).getDateOptions().getRange().getMax()) && c.getTime().after(itemList.get(position).getDateOptions().getRange().getMin())) {
                                            holders.input.setText(value);
                                        }
                                    } else if (itemList.get(position).getDateOptions().getRange().getMax() == null && itemList.get(position).getDateOptions().getRange().getMin() != null) {
                                        if (c.getTime().after(itemList.get(position).getDateOptions().getRange().getMin())) {
                                            holders.input.setText(value);
                                        }
                                    } else if (itemList.get(position).getDateOptions().getRange().getMax() != null && itemList.get(position).getDateOptions().getRange().getMin() == null) {
                                        if (c.getTime().before(itemList.get(position).getDateOptions().getRange().getMax())) {
                                            holders.input.setText(value);
                                        }
                                    }

                                }
                            }
                            break;
                        } else if (itemList.get(position).getType().equals(FieldOption.OptionType.Mobile)) {
                            // A leading plus and the picker's current country code are stripped
                            // before display. With code 44, for example, "+44123456" becomes
                            // "123456". Pattern.quote makes the code match literally. This runs
                            // before the default country is applied further down in this method,
                            // so the code stripped is the one selected at this point.
                            holders.input.setText(value.trim().replaceFirst("^\\+?" + Pattern.quote(holders.ed_countryPicker.getSelectedCountryCode()), ""));
                            break;
                        } else {
                            // Any other field type shows the stored value exactly as it was
                            // stored.
                            holders.input.setText(value);
                            break;
                        }
                    } else if ("mobile".equalsIgnoreCase(holders.parsName.getText().toString())
                            && !TextUtils.isEmpty(contact.getMobile())
                            && itemList.get(position).getType().equals(FieldOption.OptionType.Mobile)) {
                        // The mobile match ignores case, while the name, email, gender and
                        // birthday matches below are case-sensitive. The profile number has the
                        // picker's current country code stripped in the same way as a stored
                        // value.
                        holders.input.setText(contact.getMobile().trim().replaceFirst("^\\+?" + Pattern.quote(holders.ed_countryPicker.getSelectedCountryCode()), ""));
                    } else if ("name".equals(holders.parsName.getText().toString())
                            && !TextUtils.isEmpty(contact.name)
                            && itemList.get(position).getType().equals(FieldOption.OptionType.Text)) {
                        holders.input.setText(contact.name);
                    } else if ("email".equals(holders.parsName.getText().toString())
                            && !TextUtils.isEmpty(contact.getAuthEmail())
                            && itemList.get(position).getType().equals(FieldOption.OptionType.Email)) {
                        holders.input.setText(contact.getAuthEmail());
                    } else if ("gender".equals(holders.parsName.getText().toString())
                            && !TextUtils.isEmpty(contact.getGender())
                            && itemList.get(position).getType().equals(FieldOption.OptionType.Text)) {
                        holders.input.setText(contact.getGender());
                    } else if ("birthday".equals(holders.parsName.getText().toString())
                            && !TextUtils.isEmpty(contact.getBirthDate())
                            && itemList.get(position).getType().equals(FieldOption.OptionType.Date)) {
                        // The profile birth date is reformatted with Constants.DATE_FORMAT before
                        // it is shown.
                        holders.input.setText(DateUtils.formatDate(contact.getBirthDate(), Constants.DATE_FORMAT));
                    }
                }
            } else if (ticketOptions.isEmpty()) {
                FieldOption option = itemList.get(position);
                if ("mobile".equalsIgnoreCase(option.getName())
                        && !TextUtils.isEmpty(contact.getMobile())
                        && itemList.get(position).getType().equals(FieldOption.OptionType.Mobile)) {
                    holders.input.setText(contact.getMobile().trim());
                } else if ("name".equals(option.getParamName())
                        && !TextUtils.isEmpty(contact.name)
                        && itemList.get(position).getType().equals(FieldOption.OptionType.Text)) {
                    holders.input.setText(contact.name);
                } else if ("email".equals(option.getName())
                        && !TextUtils.isEmpty(contact.getAuthEmail())
                        && itemList.get(position).getType().equals(FieldOption.OptionType.Email)) {
                    holders.input.setText(contact.getAuthEmail());
                } else if ("gender".equals(option.getParamName())
                        && !TextUtils.isEmpty(contact.getGender())
                        && itemList.get(position).getType().equals(FieldOption.OptionType.Text)) {
                    holders.input.setText(contact.getGender());
                } else if ("birthday".equals(option.getParamName())
                        && !TextUtils.isEmpty(contact.getBirthDate())
                        && itemList.get(position).getType().equals(FieldOption.OptionType.Date)) {
                    holders.input.setText(DateUtils.formatDate(contact.getBirthDate(), Constants.DATE_FORMAT));
                } else if (prefTicketOptions != null) {
                    for (Map.Entry<String, String> entry : prefTicketOptions.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (key.equals(holders.parsName.getText().toString())) {
                            holders.input.setText(value);
                        }
                    }
                }
            } else {
                // Once the button has been tapped, ticketOptions holds the collected values, so a
                // freshly bound row shows what the user entered, matched by exact param name.
                for (Map.Entry<String, String> entry : ticketOptions.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals(holders.parsName.getText().toString())) {
                        holders.input.setText(value);
                    }
                }
            }
            // The required marker is only ever shown here, never hidden, which is sound because
            // holders are never reused for another field.
            if (itemList.get(position).isRequired()) {
                holders.tx_required.setVisibility(View.VISIBLE);
            }
            holders.title.setText(itemList.get(position).getName());
            // Without a description, the layout's own text stays in place until a validation
            // message replaces it.
            if (itemList.get(position).getDescription() != null) {
                holders.description.setText(itemList.get(position).getDescription());
            }
            if (itemList.get(position).getType() == FieldOption.OptionType.Text
                    || itemList.get(position).getType() == FieldOption.OptionType.Number
                    || itemList.get(position).getType() == FieldOption.OptionType.Mobile
                    || itemList.get(position).getType() == FieldOption.OptionType.Email) {
                {
                    // Tint the cursor drawable black through reflection
                    try {
                        EditText editText = holders.input;
                        Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                        f.setAccessible(true);
                        int mCursorDrawableRes = f.getInt(editText);

                        Field fEditor = TextView.class.getDeclaredField("mEditor");
                        fEditor.setAccessible(true);
                        Object editor = fEditor.get(editText);

                        Drawable[] drawables = new Drawable[2];
                        Drawable mCursorDrawable = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
                        mCursorDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                        drawables[0] = mCursorDrawable;
                        drawables[1] = mCursorDrawable;
                        // The editor keeps its cursor drawables in an array, and both slots are
                        // filled with the same tinted drawable.
                        Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
                        fCursorDrawable.setAccessible(true);
                        fCursorDrawable.set(editor, drawables);
                    } catch (Exception ignored) {
                    }
                }
                // The field's placeholder becomes the input's hint only when text options and a
                // placeholder exist.
                if (itemList.get(position).getTextOptions() != null && itemList.get(position).getTextOptions().getPlaceholder() != null)
                    holders.input.setHint(itemList.get(position).getTextOptions().getPlaceholder());
                // Text fields default to plain text, Email adds the email-address variation, and
                // Number and Mobile use the numeric keyboard.
                int inputType = InputType.TYPE_CLASS_TEXT;
                if (itemList.get(position).getType() != null) {
                    switch (itemList.get(position).getType()) {
                        case Email:
                            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                            break;
                        case Number:
                            inputType = InputType.TYPE_CLASS_NUMBER;
                            break;
                        case Mobile:
                            holders.ed_countryPicker.setVisibility(View.VISIBLE);
                            // Registering the input as the picker's carrier number field is what
                            // lets getFullNumberWithPlus join the typed digits with the selected
                            // country code when values are collected.
                            holders.ed_countryPicker.registerCarrierNumberEditText(holders.input);
                            inputType = InputType.TYPE_CLASS_NUMBER;
                            // An active default country from the field's options is applied in
                            // upper case and selected right away. Otherwise the picker detects the
                            // country from the locale, the network and the SIM. getTextOptions()
                            // must be non-null for Mobile rows here.
                            if (itemList.get(position).getTextOptions().getDefaultCountry() != null && itemList.get(position).getTextOptions().getDefaultCountry().isActive()) {
                                holders.ed_countryPicker.setDefaultCountryUsingNameCode(itemList.get(position).getTextOptions().getDefaultCountry().getCountry().toUpperCase());
                                holders.ed_countryPicker.resetToDefaultCountry();
                            } else {
                                holders.ed_countryPicker.detectLocaleCountry(true);
                                holders.ed_countryPicker.detectNetworkCountry(true);
                                holders.ed_countryPicker.detectSIMCountry(true);
                            }
                            break;
                    }
                }

                // A secured field hides its characters: a numeric field becomes a numeric password
                // and any other becomes a text password.
                if (itemList.get(position).getTextOptions() != null && itemList.get(position).getTextOptions().isSecured()) {
                    if (inputType == InputType.TYPE_CLASS_NUMBER || inputType == InputType.TYPE_CLASS_PHONE) {
                        inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                    } else {
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }
                }
                holders.input.setInputType(inputType);
            } else if (itemList.get(position).getType() == FieldOption.OptionType.Date) {
                // The field's default date is used only when prefill left the input empty, so
                // stored or profile values always win over the default.
                if (holders.input.getText().toString().isEmpty() && itemList.get(position).getDateOptions().getDefault() != null) {
                    holders.input.setText(DateUtils.formatDate(itemList.get(position).getDateOptions().getDefault(), Constants.DATE_FORMAT));
                }
                if (OtherUtilises.checkRTL(context)) {
                    holders.input.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calander, 0, 0, 0);
                } else {
                    holders.input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calander, 0);
                }
            } else if (itemList.get(position).getType() == FieldOption.OptionType.Dropdown) {
                // The default option fills the dropdown only when no prefill wrote a value first.
                if (holders.input.getText().toString().isEmpty() && itemList.get(position).getDropdownOptions().getDefault() != null) {
                    holders.input.setText(itemList.get(position).getDropdownOptions().getDefault());
                }
                if (OtherUtilises.checkRTL(context)) {
                    holders.input.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_drop_down_arrow, 0, 0, 0);
                } else {
                    holders.input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down_arrow, 0);
                }
            } else if (itemList.get(position).getType() == FieldOption.OptionType.Radio) {
                // The default option fills the input and, if this position has no flags yet, sets
                // the matching flag so the dialog opens with it selected.
                if (holders.input.getText().toString().isEmpty() && itemList.get(position).getRadioOptions().getDefault() != null) {
                    holders.input.setText(itemList.get(position).getRadioOptions().getDefault());
                    if (FieldData.get(position) == null) {
                        FieldData.put(position, new boolean[itemList.get(position).getRadioOptions().getList().size()]);
                        for (int i = 0; i < itemList.get(position).getRadioOptions().getList().size(); i++) {
                            if (itemList.get(position).getRadioOptions().getList().get(i).equals(itemList.get(position).getRadioOptions().getDefault())) {
                                FieldData.get(position)[i] = true;
                            } else {
                                FieldData.get(position)[i] = false;
                            }
                        }
                    }
                }
                if (OtherUtilises.checkRTL(context)) {
                    holders.input.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_drop_down_arrow, 0, 0, 0);
                } else {
                    holders.input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down_arrow, 0);
                }
            } else if (itemList.get(position).getType() == FieldOption.OptionType.MultiSelect) {
                // Defaults apply only when prefill left the input empty. For example, default [B]
                // with list [A, B, C] gives flags [false, true, false], and the summary text is
                // built from the list's toString with the brackets removed, so it reads B. Several
                // selections are separated by a comma and a space.
                if (itemList.get(position).getMultiSelectOptions().getDefault() != null && holders.input.getText().toString().isEmpty()) {
                    if (FieldData.get(position) == null) {
                        FieldData.put(position, new boolean[itemList.get(position).getMultiSelectOptions().getList().size()]);
                    }
                    for (int i = 0; i < itemList.get(position).getMultiSelectOptions().getList().size(); i++) {
                        if (itemList.get(position).getMultiSelectOptions().getDefault() != null && !itemList.get(position).getMultiSelectOptions().getDefault().isEmpty()) {
                            FieldData.get(position)[i] = false;
                            for (int j = 0; j < itemList.get(position).getMultiSelectOptions().getDefault().size(); j++) {
                                if (itemList.get(position).getMultiSelectOptions().getList().get(i).equals(itemList.get(position).getMultiSelectOptions().getDefault().get(j))) {
                                    FieldData.get(position)[i] = true;
                                }
                            }
                        } else {
                            FieldData.get(position)[i] = false;
                        }
                    }
                    String tmp = OtherUtilises.boolToArrayList(FieldData.get(position), itemList.get(position).getMultiSelectOptions().getList()).toString();
                    holders.input.setText(tmp.substring(1, tmp.length() - 1));
                }
                if (OtherUtilises.checkRTL(context)) {
                    holders.input.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_drop_down_arrow, 0, 0, 0);
                } else {
                    holders.input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down_arrow, 0);
                }
            }
        }
        // Focus records the input on the activity. For picker types, the input gives up focus
        // again and the keyboard is hidden at once, so a dialog replaces typing. The position used
        // inside is the one this holder was bound to.
        holders.input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ((BookingActivity) context).edittext = holders.input;
                //clear focus and clear keyboard
                if (itemList.get(position).getType() == FieldOption.OptionType.Date) {
                    if (((BookingActivity) context).edittext != null) {
                        ((BookingActivity) context).edittext.clearFocus();
                        ((BookingActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        OtherUtilises.hideSoftKeyboard((BookingActivity) context);
                    }

                    // The Calendar starts from the input's current text, parsed as yyyy-MM-dd in
                    // UTC. If the text is empty or unparsable, the current date is kept. The
                    // picker's month is zero-based, so it writes month + 1. For example, month
                    // index 2 is written as 3.
                    Calendar c = Calendar.getInstance(Locale.getDefault());
                    c.setTimeZone(DateUtils.getTimeZone("UTC"));
                    if (holders.input != null && !holders.input.getText().toString().isEmpty()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        sdf.setTimeZone(DateUtils.getTimeZone("UTC"));
                        try {
                            c.setTime(sdf.parse(holders.input.getText().toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // A picker is built only when none is open, so a second focus event while a
                    // picker is showing reuses it instead of stacking another.
                    if (datePickerDialog == null) {
                        datePickerDialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, month);
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            holders.input.setText(year + "-" + (month + 1) + "-" + (dayOfMonth));
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    }
                    // Min and max apply only when the date range is active, and are passed to the
                    // picker in epoch milliseconds.
                    if (itemList.get(position).getOptions() != null && itemList.get(position).getDateOptions().getRange() != null && itemList.get(position).getDateOptions().getRange().getMin() != null && itemList.get(position).getDateOptions().getRange().isActive())
                        datePickerDialog.getDatePicker().setMinDate(itemList.get(position).getDateOptions().getRange().getMin().getTime());
                    if (itemList.get(position).getOptions() != null && itemList.get(position).getDateOptions().getRange() != null && itemList.get(position).getDateOptions().getRange().getMax() != null && itemList.get(position).getDateOptions().getRange().isActive())
                        datePickerDialog.getDatePicker().setMaxDate(itemList.get(position).getDateOptions().getRange().getMax().getTime());
                    // The neutral Clear button empties the input, which a required Date field then
                    // fails at the button check.
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.Clear),
                            (dialog, which) -> {
                                holders.input.setText("");
                            });
                    // Dropping the reference when the dialog closes is what allows the next focus
                    // to build a fresh picker for its own row.
                    datePickerDialog.setOnDismissListener(dialog -> {
                        datePickerDialog = null;
                    });
                    datePickerDialog.show();
                } else if (itemList.get(position).getType() == FieldOption.OptionType.Dropdown) {
                    if (((BookingActivity) context).edittext != null) {
                        ((BookingActivity) context).edittext.clearFocus();
                        ((BookingActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        OtherUtilises.hideSoftKeyboard((BookingActivity) context);
                    }
                    // The dropdown is a plain item list: a tap writes the chosen option into the
                    // input and closes the dialog. No flags are kept for dropdowns.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(itemList.get(position).getName());
                    builder.setItems(itemList.get(position).getDropdownOptions().getList().toArray(new String[0]), (dialog, which) -> holders.input.setText(itemList.get(position).getDropdownOptions().getList().get(which)));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (itemList.get(position).getType() == FieldOption.OptionType.Radio) {
                    if (((BookingActivity) context).edittext != null) {
                        ((BookingActivity) context).edittext.clearFocus();
                        ((BookingActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        OtherUtilises.hideSoftKeyboard((BookingActivity) context);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(itemList.get(position).getName());

                    // Flags are created if missing, and a copy is kept so Cancel can restore them.
                    // The dialog pre-selects the first true flag, or nothing when the index stays
                    // -1.
                    if (FieldData.get(position) == null) {
                        FieldData.put(position, new boolean[itemList.get(position).getRadioOptions().getList().size()]);
                    }
                    final boolean[] oldCheckedItems = FieldData.get(position).clone();


                    CharSequence[] items = itemList.get(position).getRadioOptions().getList().toArray(new String[0]);
                    boolean[] checkedItems = FieldData.get(position);
                    int selectedItem = -1;
                    for (int i = 0; i < checkedItems.length; i++) {
                        if (checkedItems[i]) {
                            selectedItem = i;
                            break;
                        }
                    }


                    builder.setSingleChoiceItems(items, selectedItem, (dialog1, which) -> {

                        // Each tap replaces the flags with a new array holding a single true at
                        // the tapped index, so at most one radio option is ever flagged.
                        FieldData.put(position, new boolean[itemList.get(position).getRadioOptions().getList().size()]);
                        FieldData.get(position)[which] = true;

                    });
                    // OK turns the flags back into option text. With [A, B, C] and B flagged, for
                    // example, the list's toString "[B]" is shown as B.
                    builder.setPositiveButton(context.getResources().getText(R.string.ok), (dialog12, which) -> {
                        String tmp = OtherUtilises.boolToArrayList(FieldData.get(position), itemList.get(position).getRadioOptions().getList()).toString();
                        holders.input.setText(tmp.substring(1, tmp.length() - 1));
                    });

                    // Cancel puts the copy back, undoing any taps made while the dialog was open.
                    builder.setNegativeButton(context.getResources().getText(R.string.btn_cancel), (dialog, which) -> FieldData.put(position, oldCheckedItems));
                    builder.create().show();

                } else if (itemList.get(position).getType() == FieldOption.OptionType.MultiSelect) {
                    if (((BookingActivity) context).edittext != null) {
                        ((BookingActivity) context).edittext.clearFocus();
                        ((BookingActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        OtherUtilises.hideSoftKeyboard((BookingActivity) context);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(itemList.get(position).getName());

                    if (FieldData.get(position) == null) {
                        FieldData.put(position, new boolean[itemList.get(position).getMultiSelectOptions().getList().size()]);
                    }

                    // checkedItems is the same array stored in FieldData, and the dialog writes
                    // each tap into it before calling the listener. Counts taken in the listener
                    // therefore already include the tap, and the copy taken here is what Cancel
                    // needs to undo it.
                    final boolean[] oldCheckedItems = FieldData.get(position).clone();

                    CharSequence[] items = itemList.get(position).getMultiSelectOptions().getList().toArray(new String[0]);
                    boolean[] checkedItems = FieldData.get(position);
                    DialogInterface.OnMultiChoiceClickListener myMultiChoiceClickListener = (dialog, which, isChecked) -> {
                        if (itemList.get(position).getMultiSelectOptions().getRange().isActive()) {
                            if (isChecked && itemList.get(position).getMultiSelectOptions().getRange().getMax() != null) {
                                int numOfSelectedItems = itemList.get(position).getMultiSelectOptions().getRange().getMax();
                                // Going over max is undone. With max 2 and two options chosen, for
                                // example, ticking a third makes the count 3, so a toast is shown
                                // and both the flag and the list check are reset.
                                if (numOfSelectedItems < OtherUtilises.truesInArray(FieldData.get(position))) {
                                    Toast.makeText(context, context.getString(R.string.you_should_select_at_most, String.valueOf(itemList.get(position).getMultiSelectOptions().getRange().getMax())), Toast.LENGTH_SHORT).show();
                                    (FieldData.get(position))[which] = false;
                                    ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                                    return;
                                }
                            }

                            if (!isChecked && itemList.get(position).getMultiSelectOptions().getRange().getMin() != null) {
                                int numOfSelectedItems = itemList.get(position).getMultiSelectOptions().getRange().getMin();
                                // Going under min is undone the same way. With min 1 and one
                                // option chosen, for example, unticking it makes the count 0, so
                                // the option is ticked again.
                                if (numOfSelectedItems > OtherUtilises.truesInArray(FieldData.get(position))) {
                                    Toast.makeText(context, context.getString(R.string.you_should_select_at_least, String.valueOf(itemList.get(position).getMultiSelectOptions().getRange().getMin())), Toast.LENGTH_SHORT).show();
                                    (FieldData.get(position))[which] = true;
                                    ((AlertDialog) dialog).getListView().setItemChecked(which, true);
                                    return;
                                }
                            }
                            // This explicit write runs only when the range is active. Otherwise
                            // the flags change only through the dialog's own update of the shared
                            // array.
                            FieldData.get(position)[which] = isChecked;
                        }
                    };
                    builder.setMultiChoiceItems(items, checkedItems, myMultiChoiceClickListener);
                    builder.setPositiveButton(context.getResources().getText(R.string.ok), (dialog1, which) -> {
                        String tmp = OtherUtilises.boolToArrayList(FieldData.get(position), itemList.get(position).getMultiSelectOptions().getList()).toString();
                        holders.input.setText(tmp.substring(1, tmp.length() - 1));
                    });

                    // Cancel puts back the copy, because the shared array was changed in place
                    // while the dialog was open.
                    builder.setNegativeButton(context.getResources().getText(R.string.btn_cancel), (dialog, which) -> FieldData.put(position, oldCheckedItems));
                    builder.create().show();
                }
            }
        });
        // Gives length feedback while the user types, for Text, Number, Mobile and Email rows
        // only. When min is non-null and max is non-zero, only the max bound is checked here, and
        // the min bound is left to the button check. The min branch below runs only when that
        // first condition fails.
        holders.input.addTextChangedListener(new TextValidator(holders.input) {
            // Shows or clears the length error while the user types
            @Override
            public void validate(TextView textView, String text) {
                if (itemList.get(position).getType().equals(FieldOption.OptionType.Text) || itemList.get(position).getType().equals(FieldOption.OptionType.Number) || itemList.get(position).getType().equals(FieldOption.OptionType.Mobile) || itemList.get(position).getType().equals(FieldOption.OptionType.Email)) {
                    if (itemList.get(position).getTextOptions().getRange() != null)
                        if (itemList.get(position).getTextOptions().getRange().getMin() != null && itemList.get(position).getTextOptions().getRange().getMax() != 0) {
                            // A length within max restores the normal look and description. For
                            // example, with max 5, typing a sixth character shows the error
                            // border, the error icon and the max message.
                            if (text.length() <= itemList.get(position).getTextOptions().getRange().getMax()) {
                                holders.checkbox.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                                holders.input.setBackgroundColor(context.getResources().getColor(R.color.EditBoxBackground));
                                holders.input.setTextAppearance(context, R.style.EditTextTHeme);
                                holders.description.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                                holders.description.setText(itemList.get(position).getDescription());
                                holders.input.setCompoundDrawables(null, null, null, null);
                            } else {
                                holders.checkbox.setTextColor(Color.RED);
                                holders.input.setBackground(context.getDrawable(R.drawable.editbox_error_border));
                                holders.description.setTextColor(Color.RED);
                                Drawable ic_error = context.getResources().getDrawable(R.drawable.ic_input_error);
                                ic_error.setBounds(0, 0, ic_error.getIntrinsicWidth(), ic_error.getIntrinsicHeight());
                                if (OtherUtilises.checkRTL(context)) {
                                    holders.input.setCompoundDrawables(ic_error, null, null, null);
                                } else {
                                    holders.input.setCompoundDrawables(null, null, ic_error, null);
                                }
                                holders.description.setText(String.format(itemList.get(position).getName() + context.getString(R.string.Must_be_n_characters_max), itemList.get(position).getTextOptions().getRange().getMax(), Locale.getDefault()));
                            }
                        } else if (itemList.get(position).getTextOptions().getRange().getMin() != null && itemList.get(position).getTextOptions().getRange().getMin() != 0) {
                            // This branch is reached when min is set but max is 0. For example,
                            // with min 3, text of 1 or 2 characters shows the min message.
                            if (text.length() >= itemList.get(position).getTextOptions().getRange().getMin()) {
                                holders.checkbox.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                                holders.input.setBackgroundColor(context.getResources().getColor(R.color.EditBoxBackground));
                                holders.input.setTextAppearance(context, R.style.EditTextTHeme);
                                holders.description.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                                holders.description.setText(itemList.get(position).getDescription());
                                holders.input.setCompoundDrawables(null, null, null, null);
                            } else {
                                holders.checkbox.setTextColor(Color.RED);
                                holders.input.setBackground(context.getDrawable(R.drawable.editbox_error_border));
                                holders.description.setTextColor(Color.RED);
                                Drawable ic_error = context.getResources().getDrawable(R.drawable.ic_input_error);
                                ic_error.setBounds(0, 0, ic_error.getIntrinsicWidth(), ic_error.getIntrinsicHeight());
                                if (OtherUtilises.checkRTL(context)) {
                                    holders.input.setCompoundDrawables(ic_error, null, null, null);
                                } else {
                                    holders.input.setCompoundDrawables(null, null, ic_error, null);
                                }
                                holders.description.setText(String.format(itemList.get(position).getName() + context.getString(R.string.Must_be_n_characters_min), itemList.get(position).getTextOptions().getRange().getMin(), Locale.getDefault()));
                            }
                        } else {
                            // When neither bound applies, any earlier error look is cleared while
                            // the user types.
                            holders.checkbox.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                            holders.input.setBackgroundColor(context.getResources().getColor(R.color.EditBoxBackground));
                            holders.input.setTextAppearance(context, R.style.EditTextTHeme);
                            holders.description.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                            holders.description.setText(itemList.get(position).getDescription());
                            holders.input.setCompoundDrawables(null, null, null, null);
                        }
                    else {
                        holders.checkbox.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                        holders.input.setBackgroundColor(context.getResources().getColor(R.color.EditBoxBackground));
                        holders.input.setTextAppearance(context, R.style.EditTextTHeme);
                        holders.description.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                        holders.description.setText(itemList.get(position).getDescription());
                        holders.input.setCompoundDrawables(null, null, null, null);
                    }
                }
            }
        });
        // Any tick or untick resets the label to black, removing the red error color set by a
        // failed button check.
        holders.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> holders.checkbox.setTextColor(context.getResources().getColor(R.color.black)));
    }

    /**
     * The listener receives the adapter's own two map objects, not copies, so their contents are
     * cleared and rebuilt if the button is tapped again.
     */
    public interface FinishListener {
        // Called once every field has passed the local checks
        void onFinish(HashMap<String, String> ticketOptions, HashMap<String, String> ticketOptionsForServerValidation, boolean requirePreValidation);
    }
}
