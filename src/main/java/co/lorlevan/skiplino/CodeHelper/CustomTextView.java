/*
 * Chooses the text view's direction at construction from AppConfiguration's language. "ar", "fa"
 * or "ur" give right-to-left, and any other language gives left-to-right. A missing configuration
 * or language leaves the default direction. Only the constructor with attributes is declared,
 * which is the one layout inflation calls.
 */
package co.lorlevan.skiplino.CodeHelper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import co.lorlevan.skiplino.Models.AppConfiguration;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        AppConfiguration.Companion configuration = AppConfiguration.Companion;
        if (configuration.getInstance() != null) {
            if (configuration.getInstance().getLanguage() != null) {
                String lang = configuration.getInstance().getLanguage();
                if (lang.equals("ar") || lang.equals("fa") || lang.equals("ur")){
                    this.setTextDirection(TEXT_DIRECTION_RTL);
                } else {
                    this.setTextDirection(TEXT_DIRECTION_LTR);
                }
            }
        }

    }
}
