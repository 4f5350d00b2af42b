/*
 * Describes one dynamic form field sent by the server: its name, parameter name, description,
 * type, validation and display flags, and a raw options object. The options are kept as an untyped
 * JsonObject because their shape depends on the field type. Each typed getter reparses that object
 * into the matching inner class on every call, so a caller reads getType first and then calls the
 * getter for that type. Range and DateOption.DateRange carry the optional limits, and the fields
 * named _default map the JSON key "default", which cannot be a Java field name.
 */
package co.lorlevan.skiplino.Models;

import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class FieldOption {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("paramName")
    @Expose
    private String paramName;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("type")
    @Expose
    private OptionType type;

    /**
     * The options are left unparsed until a typed getter is called.
     */
    @SerializedName("options")
    @Expose
    private JsonObject options;

    @SerializedName("required")
    @Expose
    private boolean required;

    @SerializedName("requireValidation")
    @Expose
    private boolean requireValidation;

    @SerializedName("requirePreValidation")
    @Expose
    private boolean requirePreValidation;

    @SerializedName("showOnMobile")
    @Expose
    private boolean showOnMobile;

    @SerializedName("showOnTablet")
    @Expose
    private boolean showOnTablet;

    public String getName() {
        return name;
    }

    public String getParamName() {
        return paramName;
    }

    public String getDescription() {
        return description;
    }

    public OptionType getType() {
        return type;
    }

    /**
     * Each call builds a new Gson and a new object, so repeated calls do not share state. Calling
     * a getter that does not match the type leaves the unmatched fields at their defaults. A null
     * options object gives null.
     */
    public FieldOption.TextOption getTextOptions() {
        return new Gson().fromJson(options, FieldOption.TextOption.class);
    }

    public FieldOption.DateOption getDateOptions() {
        return new Gson().fromJson(options, FieldOption.DateOption.class);
    }

    public FieldOption.CheckboxOption getCheckboxOptions() {
        return new Gson().fromJson(options, FieldOption.CheckboxOption.class);
    }

    public FieldOption.RadioOption getRadioOptions() {
        return new Gson().fromJson(options, FieldOption.RadioOption.class);
    }

    public FieldOption.DropdownOption getDropdownOptions() {
        return new Gson().fromJson(options, FieldOption.DropdownOption.class);
    }

    public FieldOption.MultiSelectOption getMultiSelectOptions() {
        return new Gson().fromJson(options, FieldOption.MultiSelectOption.class);
    }

    public JsonObject getOptions() {
        return options;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isRequireValidation() {
        return requireValidation;
    }

    public boolean isRequirePreValidation() {
        return requirePreValidation;
    }

    public boolean isShowOnMobile() {
        return showOnMobile;
    }

    /**
     * Each constant is read from its exact string. A type string that matches none of them
     * deserializes to null.
     */
    public enum OptionType {
        @SerializedName("Text")
        Text,

        @SerializedName("Mobile")
        Mobile,

        @SerializedName("Date")
        Date,

        @SerializedName("Checkbox")
        Checkbox,

        @SerializedName("Radio")
        Radio,

        @SerializedName("Dropdown")
        Dropdown,

        @SerializedName("Email")
        Email,

        @SerializedName("Number")
        Number,

        @SerializedName("MultiSelect")
        MultiSelect
    }

    /**
     * Describes a validation request: the method, the URL and a payload list.
     */
    public class ValidationOptions {
        @SerializedName("method")
        @Expose
        private RequestMethod method;

        @SerializedName("url")
        @Expose
        private String url;

        @SerializedName("payload")
        @Expose
        private List<Object> payload;
    }

    /**
     * Text-field options: a placeholder, a secured flag, a length-style Range and an optional
     * default country.
     */
    public class TextOption {

        @SerializedName("requireValidation")
        @Expose
        private boolean requireValidation;

        @SerializedName("validationOptions")
        @Expose
        private ValidationOptions validationOptions;

        @SerializedName("placeholder")
        @Expose
        private String placeholder;

        @SerializedName("secured")
        @Expose
        private boolean secured;

        @SerializedName("range")
        @Expose
        private Range range;

        @SerializedName("defaultCountry")
        @Expose
        private DefaultCountry defaultCountry;

        /**
         * Pairs an active flag with a country string.
         */
        public class DefaultCountry {

            @SerializedName("active")
            @Expose
            private boolean active;

            @SerializedName("country")
            @Expose
            private String country;

            public boolean isActive() {
                return active;
            }

            public String getCountry() {
                return country;
            }
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public boolean isSecured() {
            return secured;
        }

        public Range getRange() {
            return range;
        }

        public DefaultCountry getDefaultCountry() {
            return defaultCountry;
        }
    }

    /**
     * The limits are boxed Integers, so an absent min or max reads as null instead of 0. The
     * active flag is stored separately from them.
     */
    public class Range {
        @SerializedName("min")
        @Expose
        private Integer min;

        @SerializedName("max")
        @Expose
        private Integer max;

        @SerializedName("active")
        @Expose
        private boolean active;

        public Integer getMax() {
            return max;
        }

        public Integer getMin() {
            return min;
        }

        public boolean isActive() {
            return active;
        }
    }

    public class DateOption {

        @SerializedName("default")
        @Expose
        private String _default;

        @SerializedName("range")
        @Expose
        private DateRange range;

        /**
         * The limits are kept as strings and reparsed through DateUtils.parseDate on every getter
         * call, so the accepted format is whatever that parser expects.
         */
        public class DateRange {
            @SerializedName("min")
            @Expose
            private String min;

            @SerializedName("max")
            @Expose
            private String max;

            @SerializedName("active")
            @Expose
            private boolean active;

            public Date getMax() {
                return DateUtils.parseDate(max);
            }

            public Date getMin() {
                return DateUtils.parseDate(min);
            }

            public boolean isActive() {
                return active;
            }
        }

        public String getDefault() {
            return _default;
        }

        public DateRange getRange() {
            return range;
        }
    }

    public class CheckboxOption {

        /**
         * A primitive, so an absent default reads as false.
         */
        @SerializedName("default")
        @Expose
        private boolean _default;

        public boolean isDefault() {
            return _default;
        }
    }

    public class RadioOption {

        @SerializedName("list")
        @Expose
        private List<String> list;

        @SerializedName("default")
        @Expose
        private String _default;

        public List<String> getList() {
            return list;
        }

        public String getDefault() {
            return _default;
        }
    }

    public class DropdownOption {

        @SerializedName("list")
        @Expose
        private List<String> list;

        @SerializedName("default")
        @Expose
        private String _default;

        public List<String> getList() {
            return list;
        }

        public String getDefault() {
            return _default;
        }
    }

    public class MultiSelectOption {

        @SerializedName("list")
        @Expose
        private List<String> list;

        /**
         * Unlike the radio and dropdown options, the default here is a list, since several entries
         * can be preselected.
         */
        @SerializedName("default")
        @Expose
        private List<String> _default;

        @SerializedName("range")
        @Expose
        private Range range;

        public List<String> getList() {
            return list;
        }

        public List<String> getDefault() {
            return _default;
        }

        public Range getRange() {
            return range;
        }
    }
}
