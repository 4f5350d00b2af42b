// Stand-in for the Bridabex kit's form-text helper (com.bridabex.common.util.Validator): the kit is not served; checks and formats text the way its callers (booking custom fields, dialogs) use it.
package com.bridabex.common.util;

import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Pattern;

public class Validator {

    /**
     * True when the input holds more than blanks.
     */
    public static boolean hasText(EditText input, TextView description) {
        return input.getText() != null && input.getText().toString().trim().length() > 0;
    }

    /**
     * True when the input matches the pattern, or is empty and not required. Otherwise the
     * description shows the given error string.
     */
    public static boolean isValid(TextView description, EditText input, String regex, int errorMessage, boolean required) {
        String text = input.getText() != null ? input.getText().toString().trim() : "";
        if (!required && text.isEmpty())
            return true;
        if (Pattern.matches(regex, text))
            return true;
        description.setText(errorMessage);
        return false;
    }

    public static String upperCaseFirstLetter(String text) {
        if (text == null || text.isEmpty())
            return text;
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
