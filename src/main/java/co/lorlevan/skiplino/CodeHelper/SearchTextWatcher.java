/*
 * Reruns the search on every change to the toolbar search field, choosing company, branch or
 * service search from the owner toolbar's searchType. searchType is read at each change, so
 * switching it takes effect on the next edit.
 */
package co.lorlevan.skiplino.CodeHelper;

import android.text.Editable;
import android.text.TextWatcher;

import co.lorlevan.skiplino.Activities.Main.Search.SearchFragment;

public class SearchTextWatcher implements TextWatcher {

    private final co.lorlevan.skiplino.CodeHelper.Toolbar owner;
    private final SearchFragment fragment;

    public SearchTextWatcher(co.lorlevan.skiplino.CodeHelper.Toolbar owner, SearchFragment fragment) {
        this.owner = owner;
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // searchType: 0 company, 1 branch, 2 service
        if (owner.searchType == 0) {
            fragment.searchByCompany(s.toString());
            fragment.updateLayout(s.toString(), owner.searchType);

        } else if (owner.searchType == 1) {
            fragment.searchByBranch(s.toString());
            fragment.updateLayout(s.toString(), owner.searchType);
        } else if (owner.searchType == 2) {
            // Service search runs alone, while company and branch searches also refresh the layout
            // with the new text.
            fragment.searchByService(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
