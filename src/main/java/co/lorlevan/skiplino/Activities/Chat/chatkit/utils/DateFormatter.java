/*
 * A static helper that turns a Date into text, using a Template pattern and the device's default
 * locale.
 */
package co.lorlevan.skiplino.Activities.Chat.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats message dates with a template. A null date gives an empty string.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String format(Date date, Template template) {
        if (date == null) return "";
        // A new SimpleDateFormat is made for each call, so no formatter instance is shared between
        // calls.
        return new SimpleDateFormat(template.get(), Locale.getDefault()).format(date);
    }

    public enum Template {
        /**
         * 24-hour time, for example 14:05.
         */
        TIME("HH:mm");

        private final String template;

        Template(String template) {
            this.template = template;
        }

        public String get() {
            return template;
        }
    }
}
