/*
 * Links a TextView to one validate callback. It only runs once an instance is added to that view
 * as a watcher.
 */
package co.lorlevan.skiplino.CodeHelper.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Text watcher that hands the text to validate after every change.
 */
public abstract class TextValidator implements TextWatcher {
    private final TextView textView;

    public TextValidator(TextView textView) {
        this.textView = textView;
    }

    public abstract void validate(TextView textView, String text);

    @Override
    public final void afterTextChanged(Editable s) {
        // The text is read again from the held view rather than from the Editable argument.
        validate(textView, textView.getText().toString());
    }

    /**
     * Both pre-change callbacks are final no-ops, so a subclass can only implement validate.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
