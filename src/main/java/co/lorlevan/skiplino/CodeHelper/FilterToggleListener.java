/*
 * Toggles the filter panel inside the given view when its menu item is clicked, and hides the soft
 * keyboard as the panel opens. It returns true so the click counts as handled.
 */
package co.lorlevan.skiplino.CodeHelper;

import android.view.MenuItem;
import android.view.View;

import co.lorlevan.skiplino.Activities.Main.MainActivity;
import co.lorlevan.skiplino.R;

public class FilterToggleListener implements MenuItem.OnMenuItemClickListener {
    private final co.lorlevan.skiplino.CodeHelper.Toolbar owner;
    private final View view;

    public FilterToggleListener(Toolbar owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (view.findViewById(R.id.filter_ll).getVisibility() == View.VISIBLE) {
            view.findViewById(R.id.filter_ll).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.filter_ll).setVisibility(View.VISIBLE);
            // This cast requires the owner's context to be a MainActivity.
            OtherUtilises.hideSoftKeyboard((MainActivity) owner.context);
        }
        return true;
    }
}
