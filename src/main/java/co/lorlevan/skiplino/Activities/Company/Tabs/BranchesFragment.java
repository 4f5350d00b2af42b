/*
 * Shows one tab of a company's branches as a vertical list, choosing the row adapter and whether
 * the virtual-branch card is visible from an integer type. newInstance turns the branch list into
 * JSON with the shared Gson instance and stores it with the type in the fragment's arguments.
 * onCreateView reads both back before building the list, so the data survives fragment recreation
 * through the argument bundle. Types 1 and 2 always attach an adapter. Type 3 shows a
 * no-favourites message instead when the list is empty, and any other type leaves the list without
 * an adapter.
 */
package co.lorlevan.skiplino.Activities.Company.Tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Company.BranchAdapter;
import co.lorlevan.skiplino.Activities.Company.ExpandableBranchAdapter;
import co.lorlevan.skiplino.Activities.Company.FavoriteAdapter;
import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.R;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BranchesFragment extends Fragment {

    public RecyclerView recyclerView;
    public TextView noFav;
    public ArrayList<Branch> branches;
    /**
     * Defaults to -1, which matches none of the three cases in onCreateView, so a fragment without
     * arguments ends with an empty list.
     */
    public int type = -1;
    public CardView virtualCard;
    public ImageView virtualCardIcon;

    /**
     * The branch list is stored as a JSON string under "branches" because a Bundle has no slot for
     * an arbitrary List<Branch>.
     */
    public static BranchesFragment newInstance(List<Branch> branches, int type) {
        BranchesFragment fragment = new BranchesFragment();
        Bundle args = new Bundle();
        args.putString("branches", Constants.gson.toJson(branches));
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_company_branches, container, false);
        if(getArguments() != null) {
            // A missing "type" key falls back to -1, the same as the field default.
            type = getArguments().getInt("type", -1);
            // The TypeToken is needed so Gson rebuilds a List<Branch>; a plain List.class would
            // lose the element type to erasure.
            branches = Constants.gson.fromJson(getArguments().getString("branches"), new TypeToken<List<Branch>>(){}.getType());
        }

        virtualCard = view.findViewById(R.id.virtual_card);
        virtualCardIcon = view.findViewById(R.id.virtualCardIcon);

        // In right-to-left layouts the card icon is replaced with the virtual_branches_card
        // drawable; left-to-right keeps the icon set in the layout.
        if(OtherUtilises.checkRTL(getContext())){
            virtualCardIcon.setImageDrawable(getResources().getDrawable(R.drawable.virtual_branches_card));
        }

        recyclerView =  view.findViewById(R.id.RecyclerView);
        TextView no_result_found = view.findViewById(R.id.no_result_found);
        noFav = view.findViewById(R.id.noFav);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

        // 1: branches, 2: virtual branches, 3: favorites
        if(type == 1){
            virtualCard.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            BranchAdapter branchAdapter = new BranchAdapter(getContext(), branches);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).setAutoMeasureEnabled(true);
            // Only the plain branch list gets the rv_divider drawn between rows.
            itemDecorator.setDrawable(getResources().getDrawable(R.drawable.rv_divider));
            recyclerView.addItemDecoration(itemDecorator);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(false);
            recyclerView.setAdapter(branchAdapter);
        } else if(type == 2){
            virtualCard.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Virtual branches use the expandable adapter, and this is the only case that shows
            // the virtual card.
            ExpandableBranchAdapter branchAdapter = new ExpandableBranchAdapter(getContext(), branches);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).setAutoMeasureEnabled(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(false);
            recyclerView.setAdapter(branchAdapter);
        } else if(type == 3){
            virtualCard.setVisibility(View.GONE);
            // An empty favourites list shows noFav and never sets a layout manager or adapter on
            // the list.
            if (branches.isEmpty()) {
                noFav.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                FavoriteAdapter favoriteAdapter = new FavoriteAdapter(getContext(), branches);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).setAutoMeasureEnabled(true);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setHasFixedSize(false);
                recyclerView.setAdapter(favoriteAdapter);
            }
        }
        return view;
    }
}
