/*
 * Applies the search screen's category filters when its apply button is pressed. It hides the
 * filter panel, then reruns the search for the owner toolbar's current searchType using the search
 * field's text. The toolbar filter icon is tinted red when filters are selected and black when
 * none are. The fragment's filterFlag records which of the two cases was taken.
 */
package co.lorlevan.skiplino.CodeHelper;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import co.lorlevan.skiplino.Activities.Main.Search.SearchFragment;
import co.lorlevan.skiplino.Models.Category;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.R;

import java.util.ArrayList;

public class FilterApplyListener implements View.OnClickListener {
    private final co.lorlevan.skiplino.CodeHelper.Toolbar owner;
    private final SearchFragment fragment;

    public FilterApplyListener(co.lorlevan.skiplino.CodeHelper.Toolbar owner, SearchFragment fragment) {
        this.owner = owner;
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {

        // getView() returns null when the fragment has no view, so the fragment must be showing
        // when apply is pressed.
        fragment.getView().findViewById(R.id.filter_ll).setVisibility(View.GONE);
        // searchType: 0 company, 1 branch, 2 service
        if (fragment.FilterList.size() > 0) {
            // Set first, because the service branch below checks it again before filtering.
            fragment.filterFlag = true;
            if (owner.searchType == 0) {
                fragment.searchByCompany(owner.SearchEditText.getText().toString());
            } else if (owner.searchType == 1) {
                fragment.searchByBranch(owner.SearchEditText.getText().toString());
            } else if (owner.searchType == 2) {
                //loop on mainlist and check if itin filter list
                String keyword = owner.SearchEditText.getText().toString();

                if (!fragment.FilterList.isEmpty() && fragment.filterFlag) {
                    // Starts from a copy of serviceFilterList so that ServiceList can be cleared
                    // and refilled. A service is added once for each filter category whose name
                    // matches its category name, ignoring case, with trimming applied only on the
                    // filter side.
                    ArrayList<Service> serviceArrayList = new ArrayList<>(fragment.serviceFilterList);
                    fragment.ServiceList.clear();
                    for (Service service : serviceArrayList) {
                        for (Category category : fragment.FilterList) {
                            if (category.name.toLowerCase().trim().equals(service.getCategory().name.toLowerCase())) {
                                fragment.ServiceList.add(service);
                            }
                        }
                    }
                    // The list was rebuilt in place, so the adapter is told to redraw.
                    fragment.serviceSearchAdapter.notifyDataSetChanged();
                    if (fragment.tabLayout.getSelectedTabPosition() == 2) {
                        fragment.updateLayout(keyword, 2);
                    }
                }
            }
            fragment.updateLayout(owner.SearchEditText.getText().toString(), owner.searchType);

            // mutate() gives this icon its own drawable state, so the tint does not spread to
            // other places that use the same resource.
            Drawable filter_icon = owner.toolbar.getMenu().findItem(R.id.filter).getIcon();
            filter_icon.mutate();
            filter_icon.setColorFilter(owner.context.getResources().getColor(R.color.redAccent), PorterDuff.Mode.SRC_IN);
        } else {
            fragment.filterFlag = false;
            if (owner.searchType == 0) {
                fragment.searchByCompany(owner.SearchEditText.getText().toString());
                fragment.updateLayout(owner.SearchEditText.getText().toString(), owner.searchType);
            } else if (owner.searchType == 1) {
                fragment.searchByBranch(owner.SearchEditText.getText().toString());
                fragment.updateLayout(owner.SearchEditText.getText().toString(), owner.searchType);
            } else if (owner.searchType == 2) {
                // The service search runs here without an updateLayout call, unlike the company
                // and branch searches.
                fragment.searchByService(owner.SearchEditText.getText().toString());
            }
            Drawable filter_icon = owner.toolbar.getMenu().findItem(R.id.filter).getIcon();
            filter_icon.mutate();
            filter_icon.setColorFilter(owner.context.getResources().getColor(R.color.blackNotChange), PorterDuff.Mode.SRC_IN);
        }
    }
}
