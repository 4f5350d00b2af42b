/*
 * Sets the field's text direction from AppConfiguration's language when the view is created. The
 * codes "ar", "fa" and "ur" give right-to-left, and any other non-null language gives
 * left-to-right. With no configuration or no language, the inherited direction stays.
 */
package co.lorlevan.skiplino.CodeHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import co.lorlevan.skiplino.Models.AppConfiguration;

public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppConfiguration.Companion configuration = AppConfiguration.Companion;
        String lang = configuration.getInstance() != null ? configuration.getInstance().getLanguage() : null;
        if (lang != null && (lang.equals("ar") || lang.equals("fa") || lang.equals("ur"))) {
            this.setTextDirection(TEXT_DIRECTION_RTL);
        } else if (lang != null && !lang.equals("ar") && !lang.equals("fa") && !lang.equals("ur")) {
            this.setTextDirection(TEXT_DIRECTION_LTR);
        }
    }
}
