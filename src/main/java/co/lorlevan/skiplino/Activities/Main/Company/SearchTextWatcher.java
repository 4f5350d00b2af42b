/*
 * Filters the company page's regular (non-virtual) branch list as the user types and shows the
 * result. It reads and rewrites CompanyFragment's public fields: it first switches to the tab that
 * holds the regular list when another one is selected. It then clears no_vr_branches in place and
 * refills it with branches whose name contains the text, ignoring case, or with every non-virtual
 * branch when the text is empty. Finally it swaps a type-1 BranchesFragment into the container.
 */
package co.lorlevan.skiplino.Activities.Main.Company;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.FragmentTransaction;

import co.lorlevan.skiplino.Activities.Company.Tabs.BranchesFragment;
import co.lorlevan.skiplino.R;

public class SearchTextWatcher implements TextWatcher {

    /**
     * The fragment whose tabs, lists and manager are read on every keystroke.
     */
    private final CompanyFragment companyFragment;

    public SearchTextWatcher(CompanyFragment companyFragment) {
        this.companyFragment = companyFragment;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {


        String searchString = s.toString();


        int active_tab = companyFragment.tabLayout.getTabCount();

        // With three tabs the regular list sits at position 1; with two, after the virtual tab was
        // removed, it sits at 0. Selecting a tab fires the fragment's listener, which shows the
        // old list before this method replaces it.
        if((active_tab == 3 && companyFragment.tabLayout.getSelectedTabPosition() != 1) || companyFragment.tabLayout.getTabCount() == 2 && companyFragment.tabLayout.getSelectedTabPosition() != 0){

            if(companyFragment.vr_branches.isEmpty())
                companyFragment.tabLayout.getTabAt(0).select();
        else
                companyFragment.tabLayout.getTabAt(1).select();
        }

        // Cleared in place because the list object is shared with the fragment, so its tab
        // listener later shows the filtered contents too.
        companyFragment.no_vr_branches.clear();


        //Set New list
        if(searchString != null)
            if(!searchString.isEmpty()){

                // Case-insensitive substring match, keeping only branches whose virtual is null or
                // inactive, the same rule Initiate uses. Example: "mall" keeps "City Mall" and
                // "MALL East".
                for(int i=0; i<companyFragment.branches.size(); i++){
                    if(companyFragment.branches.get(i).name.toLowerCase().contains(searchString.toLowerCase())){
                        if(companyFragment.branches.get(i).virtual == null)
                            companyFragment.no_vr_branches.add(companyFragment.branches.get(i));
                        else if(!companyFragment.branches.get(i).virtual.active)
                            companyFragment.no_vr_branches.add(companyFragment.branches.get(i));
                    }
                }
            }

        if (searchString != null)
            if(!searchString.isEmpty()) {

                // Both outcomes swap in the list as it stands, so a search with no matches shows
                // an empty list.
                if (companyFragment.no_vr_branches.isEmpty()) {

                    new BranchesFragment();
                    final BranchesFragment fragment_1 = BranchesFragment.newInstance(companyFragment.no_vr_branches, 1);
                    final FragmentTransaction transaction = companyFragment.fragmentManager.beginTransaction();
                    transaction.replace(R.id.containerLayout, fragment_1, null);

                    if (!companyFragment.fragmentManager.isDestroyed())
                        transaction.commitAllowingStateLoss();


                } else {
                    new BranchesFragment();
                    final BranchesFragment fragment_1 = BranchesFragment.newInstance(companyFragment.no_vr_branches, 1);
                    final FragmentTransaction transaction = companyFragment.fragmentManager.beginTransaction();
                    transaction.replace(R.id.containerLayout, fragment_1, null);
                    if (!companyFragment.fragmentManager.isDestroyed())
                        transaction.commitAllowingStateLoss();
                }

            } else {


                // Empty text restores the full regular list.
                for (int i = 0; i < companyFragment.branches.size(); i++) {
                    if (companyFragment.branches.get(i).virtual == null)
                        companyFragment.no_vr_branches.add(companyFragment.branches.get(i));
                    else if (!companyFragment.branches.get(i).virtual.active)
                        companyFragment.no_vr_branches.add(companyFragment.branches.get(i));
                }

                new BranchesFragment();
                final BranchesFragment fragment_1 = BranchesFragment.newInstance(companyFragment.no_vr_branches, 1);
                final FragmentTransaction transaction = companyFragment.fragmentManager.beginTransaction();
                transaction.replace(R.id.containerLayout, fragment_1, null);
                if (!companyFragment.fragmentManager.isDestroyed())
                    transaction.commitAllowingStateLoss();



            }

    }

    @Override public void afterTextChanged(Editable s) {

    }
}
