/*
 * Opens the map screen from a company or branch toolbar. When the map item is clicked, it logs a
 * view_map analytics event, packs the held branch list into the map intent and sets
 * DisableToolbarFilter so the map hides its own filter item.
 */
package co.lorlevan.skiplino.CodeHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import co.lorlevan.skiplino.Activities.Main.Map.MapActivity;
import co.lorlevan.skiplino.R;

import java.util.ArrayList;

public class BranchMapMenuListener implements androidx.appcompat.widget.Toolbar.OnMenuItemClickListener {
    private final co.lorlevan.skiplino.CodeHelper.Toolbar owner;
    private final ArrayList branches;

    public BranchMapMenuListener(Toolbar owner, ArrayList branches) {
        this.owner = owner;
        this.branches = branches;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.map) {

            Analytics.createDataMap();
            Analytics.data.put("source", "company || branch");
            Analytics.sendEvent(owner.context, "view_map", "");
            Intent mapIntent = new Intent(owner.context, MapActivity.class);
            Bundle bundle = new Bundle();

            // The branch list is serialized to JSON text at click time, so changes made to the
            // held list after construction are included.
            mapIntent.putExtra("branches", Constants.gson.toJson(branches));
            bundle.putBoolean("DisableToolbarFilter", true);
            mapIntent.putExtras(bundle);

            owner.context.startActivity(mapIntent);


        }
        // Returning false leaves every click unconsumed, including the map item.
        return false;
    }
}
