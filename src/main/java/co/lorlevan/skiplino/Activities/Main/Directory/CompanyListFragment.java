/*
 * Shows the companies of a single category in a vertical list and sets up the hosting activity's
 * toolbar for it. All work waits for the first global layout of the activity's bottom navigation
 * bar, whose height is then passed to HorizontalCompanyAdapter for the last row's margin. The
 * category is the CategoryList item at the "CategoryPos" argument. It comes instead from JSON in
 * the "category" argument when that index is -1, the list is null, or the index is out of range.
 * If reading fails, the user gets a toast, Crashlytics records an exception and the screen backs
 * out. A null category only brings an error toast.
 */
package co.lorlevan.skiplino.Activities.Main.Directory;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.LocationService;
import co.lorlevan.skiplino.Models.Category;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.CategoryList;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CompanyListFragment extends Fragment{

    public RecyclerView recyclerView;
    public int bottomNavigationViewHeight;
    public BottomNavigationView bottomNavigationView;
    public Category category;
    public View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_main_company_list, container, false);
        // The navigation bar belongs to the activity layout, so it is looked up through
        // getActivity() rather than this fragment's view.
        bottomNavigationView = getActivity().findViewById(R.id.navigation_bar);
        // The list is built once the bottom navigation bar is laid out, so its height is known
        bottomNavigationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the list is built once per onCreateView and not
                // on every later layout pass.
                bottomNavigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                bottomNavigationViewHeight = bottomNavigationView.getHeight();
                int height = bottomNavigationViewHeight;
                if (getArguments() != null) {
                    try {
                        // Example: with CategoryPos 5 and 5 categories, 5 is not below the size,
                        // so the JSON argument is parsed; with CategoryPos 2 the item at index 2
                        // is used. A missing CategoryPos reads as 0.
                        if (getArguments().getInt("CategoryPos") == -1 || CategoryList.get() == null || CategoryList.get().size() <= getArguments().getInt("CategoryPos")) {
                            String categories = getArguments().getString("category");
                            Log.e("test", categories);
                            category = Constants.gson.fromJson(categories, Category.class);
                        } else {
                            category = (Category) CategoryList.get().get(getArguments().getInt("CategoryPos"));
                        }
                    } catch (Exception e){
                        Toast.makeText(getActivity(), "Unknown error. Please try again later", Toast.LENGTH_LONG).show();
                        FirebaseCrashlytics.getInstance().recordException(new Exception("GSON Error: con't read category"));
                        getActivity().onBackPressed();
                    }
                }

                // category stays null when there are no arguments or when reading failed above.
                if (category == null) {
                    Toast.makeText(getActivity(), "Error: 0x00000001", Toast.LENGTH_LONG).show();
                } else {
                    recyclerView = view.findViewById(R.id.recyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                    ((BaseActivity) getContext()).toolbar.setTitle(category.getName(getContext()));
                    ((BaseActivity) getContext()).toolbar.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // The context must be a BaseActivity. The map item follows
                    // LocationService.isGmsAvailable, search is always shown and filter always
                    // hidden.
                    Menu m = ((BaseActivity) getContext()).toolbar.toolbar.getMenu();
                    m.findItem(R.id.map).setVisible(LocationService.isGmsAvailable(((BaseActivity) getContext()).toolbar.context));
                    m.findItem(R.id.search).setVisible(true);
                    m.findItem(R.id.filter).setVisible(false);
                    ((BaseActivity) getContext()).toolbar.search_bar.setVisibility(View.GONE);
                    ((BaseActivity) getContext()).toolbar.back_btn.setVisibility(View.VISIBLE);
                    ((BaseActivity) getContext()).toolbar.title.setVisibility(View.VISIBLE);


                    // height is the measured bar height in pixels, taken after layout, so it is
                    // not zero as it could be before the first pass.
                    HorizontalCompanyAdapter mAdapter = new HorizontalCompanyAdapter(getActivity(), category, height);
                    recyclerView.setAdapter(mAdapter);


                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
