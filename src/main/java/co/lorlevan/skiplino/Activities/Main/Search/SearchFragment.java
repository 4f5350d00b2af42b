/*
 * Turns the shared activity toolbar into a search bar and shows matching companies, branches or
 * services in three tabs. Company and branch searches run on the device over the category tree
 * from CategoryList, or over the categories chosen in the filter grid when filterFlag is set.
 * Service search sends a Retrofit request with the user's location and language. The selected tab
 * is copied into toolbar.searchType and picks which searchBy method runs, and updateLayout then
 * chooses between the result list and the welcome panel. The result lists are cleared and refilled
 * in place, and their adapters are notified afterwards; the text watcher and the filter listeners
 * receive this fragment and the toolbar.
 */
package co.lorlevan.skiplino.Activities.Main.Search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.Activities.Main.MainActivity;
import co.lorlevan.skiplino.CodeHelper.LocationService;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.Toolbar;
import co.lorlevan.skiplino.CodeHelper.FilterApplyListener;
import co.lorlevan.skiplino.CodeHelper.FilterToggleListener;
import co.lorlevan.skiplino.CodeHelper.SearchTextWatcher;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.Models.Category;
import co.lorlevan.skiplino.Models.Company;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.Models.UserLocation;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.CategoryList;

import com.google.android.material.tabs.TabLayout;
import com.orhanobut.logger.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchFragment extends Fragment {

    public RecyclerView CompanyRecyclerView, BranchesRecyclerView, ServiceRecyclerView, Filter_rv;
    public CompanySearchAdapter companySearchAdapter;
    public BranchSearchAdapter branchSearchAdapter;
    public ServiceSearchAdapter serviceSearchAdapter;
    /**
     * The search methods clear and refill these same list objects, then notify the adapters that
     * received them in onCreateView.
     */
    public List<Company> CompanyList = new ArrayList<>();
    public List<Branch> BranchList = new ArrayList<>();
    public List<Service> ServiceList = new ArrayList<>();
    /**
     * Replaced by the category grid's change listener. Searches use it only when it is non-empty
     * and filterFlag is true.
     */
    public ArrayList<Category> FilterList = new ArrayList<>();
    public TextView search_badge;

    /**
     * Only read in this code. Together with a non-empty FilterList it limits all three searches to
     * the chosen categories.
     */
    public boolean filterFlag = false;
    /**
     * True from the moment a service request is sent until onFinish runs for the latest request;
     * the short-key branch of searchByService checks it to decide whether to cancel.
     */
    public boolean searchFlag = false;
    public LinearLayout welcome_ll, Search_ll;

    public TabLayout tabLayout;
    /**
     * Receives the unfiltered server results, while ServiceList may be narrowed by the category
     * filter.
     */
    public ArrayList<Service> serviceFilterList = new ArrayList<>();

    /**
     * Holds the most recent service request. Each callback compares its own request with this
     * field and ignores itself once a newer one has replaced it.
     */
    public Call<RestResponse<List<Service>>> call;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the host activity is MainActivity; the bottom bar stays hidden while
        // searching.
        if (((MainActivity) getContext()).bottomNavigationView != null)
            ((MainActivity) getContext()).bottomNavigationView.setVisibility(View.GONE);

    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_search, container, false);

        //this for hiding main bottomBar and show search bar
        Toolbar toolbar = ((BaseActivity) getContext()).toolbar;
        // Hides the map and search actions and shows the filter action. searchType 0 matches tab
        // 0, which is selected further down.
        Menu menuNav = toolbar.toolbar.getMenu();
        menuNav.findItem(R.id.map).setVisible(false);
        menuNav.findItem(R.id.search).setVisible(false);
        menuNav.findItem(R.id.filter).setVisible(true);
        toolbar.search_bar.setVisibility(View.VISIBLE);
        toolbar.back_btn.setVisibility(View.VISIBLE);
        toolbar.title.setVisibility(View.GONE);
        ((MainActivity) toolbar.context).bottomNavigationView.setVisibility(View.GONE);
        toolbar.searchType = 0;
        toolbar.searching_progress_bar.setVisibility(View.GONE);

        // tint the filter icon
        Drawable filterIcon = toolbar.toolbar.getMenu().findItem(R.id.filter).getIcon();
        // mutate gives this icon its own drawable state, so the tint does not spread to other
        // users of the same resource.
        filterIcon.mutate();
        filterIcon.setColorFilter(toolbar.context.getResources().getColor(R.color.blackNotChange), PorterDuff.Mode.SRC_IN);
        toolbar.SearchEditText.requestFocus();

        // The filter toggle gets the fragment's root view and the apply button gets this fragment.
        // The text watcher is also stored on the toolbar, so typing reaches the search methods
        // below.
        toolbar.toolbar.getMenu().findItem(R.id.filter).setOnMenuItemClickListener(new FilterToggleListener(toolbar, view));
        view.findViewById(R.id.apply_filter_btn).setOnClickListener(new FilterApplyListener(toolbar, this));
        SearchTextWatcher textWatcher = new SearchTextWatcher(toolbar, this);
        toolbar.textWatcher = textWatcher;
        toolbar.SearchEditText.addTextChangedListener(textWatcher);

        //keyboard
        Activity activity = getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput would hide a keyboard that is already open, so it runs only when the
        // keyboard is not visible.
        if (!OtherUtilises.isKeyboardVisible(activity)) {
            try {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } catch (NullPointerException e) {
                Logger.d("Keyboard Exception: already hidden");
            }
        }

        //Ui
        BranchesRecyclerView = (RecyclerView) view.findViewById(R.id.BranchesRecyclerView);
        CompanyRecyclerView = (RecyclerView) view.findViewById(R.id.CompanyRecyclerView);
        ServiceRecyclerView = (RecyclerView) view.findViewById(R.id.ServiceRecyclerView);
        welcome_ll = (LinearLayout) view.findViewById(R.id.welcome_ll);

        ImageView Close = (ImageView) view.findViewById(R.id.close);
        LinearLayout filter_ll = (LinearLayout) view.findViewById(R.id.filter_ll);
        Search_ll = (LinearLayout) view.findViewById(R.id.search_ll);
        Button applyFilter_btn = (Button) view.findViewById(R.id.apply_filter_btn);
        search_badge = (TextView) view.findViewById(R.id.search_badge);
        Filter_rv = (RecyclerView) view.findViewById(R.id.recyclerView);

        EditText searchText = (EditText) view.findViewById(R.id.searchText);

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);

        // Category filters are shown in a grid of 3 columns. The listener swaps in the adapter's
        // selection list instead of copying it.
        Filter_rv.setLayoutManager(new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false));
        CategoryFilterAdapter categoryFilterAdapter = new CategoryFilterAdapter(getContext());

        categoryFilterAdapter.ChangeListener = new CategoryFilterAdapter.onChangeListener() {
            @Override
            public void DoChange(ArrayList<Category> filterList) {
                FilterList = filterList;
            }
        };
        Filter_rv.setAdapter(categoryFilterAdapter);

        // One divider decoration is shared by all three result lists.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.rv_divider));

        CompanyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        companySearchAdapter = new CompanySearchAdapter(getContext(), CompanyList);

        CompanyRecyclerView.addItemDecoration(dividerItemDecoration);
        CompanyRecyclerView.setAdapter(companySearchAdapter);

        BranchesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        branchSearchAdapter = new BranchSearchAdapter(getContext(), BranchList);

        BranchesRecyclerView.addItemDecoration(dividerItemDecoration);

        BranchesRecyclerView.setAdapter(branchSearchAdapter);

        ServiceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        serviceSearchAdapter = new ServiceSearchAdapter(getActivity(), getContext(), ServiceList);

        ServiceRecyclerView.addItemDecoration(dividerItemDecoration);
        ServiceRecyclerView.setAdapter(serviceSearchAdapter);

        // The tab listener is added only after this call, so selecting tab 0 here triggers no
        // search.
        tabLayout.selectTab(tabLayout.getTabAt(0), true);

        //Listener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {


                // The old results are dropped on every tab change. Each searchBy method below
                // notifies its own adapter.
                CompanyList.clear();
                BranchList.clear();
                ServiceList.clear();

                // Tab 2 hides all lists and shows the progress bar with the service prompt until
                // searchByService decides. For a short key or a finished request, searchByService
                // hides the progress bar again.
                if (tab.getPosition() == 2) {

                    CompanyRecyclerView.setVisibility(View.GONE);
                    BranchesRecyclerView.setVisibility(View.GONE);
                    ServiceRecyclerView.setVisibility(View.GONE);

                    setProgressBarVisibility(View.VISIBLE);

                    ServiceRecyclerView.setVisibility(View.GONE);
                    welcome_ll.setVisibility(View.VISIBLE);

                    search_badge.setText(getContext().getResources().getString(R.string.search_title_service));
                } else {
                    setProgressBarVisibility(View.INVISIBLE);
                }

                // isExecuted is true once the request has been enqueued, so any pending service
                // request is cancelled when the user switches tabs.
                if (call != null && call.isExecuted())
                    call.cancel();


                Toolbar toolbar = ((BaseActivity) getContext()).toolbar;
                Editable s = toolbar.SearchEditText.getText();
                toolbar.searchType = tabLayout.getSelectedTabPosition(); //-->> search type follows the selected tab
                String searchTxt = s.toString().trim();

                // For tabs 0 and 1 the layout is updated right away. For tab 2, searchByService
                // calls updateLayout itself, either from the response or from its short-key
                // branch.
                if (toolbar.searchType == 0) {
                    searchByCompany(searchTxt);
                    updateLayout(searchTxt, toolbar.searchType);

                } else if (toolbar.searchType == 1) {
                    searchByBranch(searchTxt);
                    updateLayout(searchTxt, toolbar.searchType);

                } else if (toolbar.searchType == 2) {
                    searchByService(searchTxt);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseActivity) getContext()).toolbar.SearchEditText.setText("");

    }

    @Override
    public void onPause() {

        Toolbar toolbar = ((BaseActivity) getContext()).toolbar;
        // Puts back the toolbar shadow that onResume removed: 4 dp becomes 8 px on a screen with
        // density 2.0.
        float elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, toolbar.context.getResources().getDisplayMetrics());
        toolbar.appBarLayout.setElevation(elevation);
        setProgressBarVisibility(View.GONE);
        // Selecting tab 0 runs the tab listener, which cancels any service request and reruns the
        // company search on the current text.
        tabLayout.selectTab(tabLayout.getTabAt(0), true);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getContext()).toolbar.appBarLayout.setElevation(0f);
    }

    /**
     * Walks every category, then each of its companies, then each branch, and keeps the branches
     * whose name contains the key, ignoring case. A branch is added once for every place it
     * appears. Example: the key "mall" matches "City Mall Branch".
     */
    public void searchByBranch(String key) {

        BranchList.clear();

        // A null or blank key leaves BranchList empty, but the adapter is still notified so the
        // old rows disappear.
        if (key != null && !key.trim().isEmpty()) {
            if (!FilterList.isEmpty() && filterFlag) {

                for (int i = 0; i < FilterList.size(); i++) {
                    for (int ii = 0; ii < FilterList.get(i).getCompanies().size(); ii++) {
                        for (int iii = 0; iii < FilterList.get(i).getCompanies().get(ii).getBranches().size(); iii++) {
                            if (FilterList.get(i).getCompanies().get(ii).getBranches().get(iii).name.toLowerCase().contains(key.toLowerCase())) {
                                BranchList.add(FilterList.get(i).getCompanies().get(ii).getBranches().get(iii));
                            }
                        }
                    }
                }

            } else {
                // If no category data has been loaded, the search finds nothing.
                if (CategoryList.get() != null) {
                    for (int i = 0; i < CategoryList.get().size(); i++) {
                        for (int ii = 0; ii < CategoryList.get().get(i).getCompanies().size(); ii++) {
                            for (int iii = 0; iii < CategoryList.get().get(i).getCompanies().get(ii).getBranches().size(); iii++) {
                                if (CategoryList.get().get(i).getCompanies().get(ii).getBranches().get(iii).name.toLowerCase().contains(key.toLowerCase())) {
                                    BranchList.add(CategoryList.get().get(i).getCompanies().get(ii).getBranches().get(iii));
                                }
                            }
                        }
                    }
                }
            }
        }
        branchSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Same matching as searchByBranch, but one level shallower: the company names in each category
     * are compared as case-insensitive substrings.
     */
    public void searchByCompany(String key) {

        CompanyList.clear();

        if (key != null && !key.trim().isEmpty()) {

            if (!FilterList.isEmpty() && filterFlag) {
                for (int i = 0; i < FilterList.size(); i++) {
                    for (int ii = 0; ii < FilterList.get(i).getCompanies().size(); ii++) {
                        if (FilterList.get(i).getCompanies().get(ii).name.toLowerCase().contains(key.toLowerCase())) {
                            CompanyList.add(FilterList.get(i).getCompanies().get(ii));

                        }
                    }
                }

            } else {
                if (CategoryList.get() != null) {
                    for (int i = 0; i < CategoryList.get().size(); i++) {
                        for (int ii = 0; ii < CategoryList.get().get(i).getCompanies().size(); ii++) {
                            if (CategoryList.get().get(i).getCompanies().get(ii).name.toLowerCase().contains(key.toLowerCase())) {
                                CompanyList.add(CategoryList.get().get(i).getCompanies().get(ii));

                            }
                        }
                    }
                }
            }
        }
        companySearchAdapter.notifyDataSetChanged();

    }

    public void searchByService(String key) {

        ServiceList.clear();
        // Clears and notifies before any request, so old service rows vanish as soon as the key
        // changes.
        serviceSearchAdapter.notifyDataSetChanged();

        // The server is queried only for keys of at least 3 trimmed characters. searchFlag allows
        // one request at a time, so a new key typed while a request is running cancels it and
        // sends a new one. key must not be null here.
        if (key.trim().length() >= 3) {
            if (searchFlag && call != null)
                call.cancel();
            setProgressBarVisibility(View.VISIBLE);
            searchFlag = true;
            setProgressBarVisibility(View.VISIBLE);
            // These defaults are sent when no location is known. If a step in the try throws, the
            // values assigned before it stay and countryCode falls back to "BH". For example, a
            // null userLocation leaves lat and lng at 0.0 and lang at "en".
            double lat = 0.0;
            double lng = 0.0;
            String lang = "en";
            String countryCode;

            try {
                UserLocation userLocation = LocationService.userLocation;
                lng = userLocation.lng;
                lat = userLocation.lat;
                lang = OtherUtilises.getLang();
                countryCode = LocationService.userLocation.countryCode;
            } catch (Exception e) {
                countryCode = "BH";
            }

            // The search radius is sent to the API as the string "100".
            String distance = "100";

            SkiplinoCustomerApi searchServiceApi = ServiceGenerator.createService(SkiplinoCustomerApi.class);
            call = searchServiceApi.getServiceByLocationAndRadius(lng, lat, distance, countryCode, key, lang);
            // Captured so the callbacks can tell whether a newer request has since replaced the
            // call field.
            final Call<RestResponse<List<Service>>> thisCall = call;

            call.enqueue(new AuthCallBack<RestResponse<List<Service>>>() {

                @Override
                public void onResponse(Response<RestResponse<List<Service>>> response, Call<RestResponse<List<Service>>> calls) {

                    // only update while the services tab is still selected and this is the latest request
                    if (tabLayout.getSelectedTabPosition() == 2 && thisCall == call) {

                        ServiceList.clear();
                        serviceFilterList.clear();

                        // When checkStatusCode accepts HTTP_OK, both lists receive the body data.
                        // Otherwise both stay empty and updateLayout shows the no-result text.
                        if (checkStatusCode(HttpURLConnection.HTTP_OK)) {

                            ServiceList.addAll(getBody().getData());
                            serviceFilterList.addAll(getBody().getData());

                            // >> Filter function
                            if (!FilterList.isEmpty() && filterFlag) {
                                ServiceList.clear();
                                for (Service service : new ArrayList<>(getBody().getData())) {
                                    for (Category category : FilterList) {
                                        if (category.name.toLowerCase().trim().equals(service.getCategory().name.toLowerCase()))
                                            ServiceList.add(service);
                                    }
                                }
                            }
                        }

                        serviceSearchAdapter.notifyDataSetChanged();

                        if (tabLayout.getSelectedTabPosition() == 2)
                            updateLayout(key, 2);
                    }
                }

                @Override
                public void onFailure(Call<RestResponse<List<Service>>> call, Throwable t) {
                    // onFinish is called here so that a failed latest request also resets
                    // searchFlag and hides the progress bar.
                    super.onFailure(t, call);
                    this.onFinish();
                }

                @Override
                public void onFinish() {
                    // Only the latest request may clear searchFlag; a superseded one leaves the
                    // flag to its successor.
                    if (thisCall == call) {
                        searchFlag = false;
                        setProgressBarVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            // Here the key is always shorter than 3 characters, so the two conditions split on
            // searchFlag alone. Example: typing "ab" while a request for "abc" is running cancels
            // that request and shows the service prompt.
            if (key.trim().length() < 3 && searchFlag) {
                call.cancel();
                setProgressBarVisibility(View.INVISIBLE);
                updateLayout(key, 2);
            } else if (!searchFlag) {
                setProgressBarVisibility(View.INVISIBLE);
                updateLayout(key, 2);
            }
        }
    }

    public final void setProgressBarVisibility(int visibility) {

        // getContext is null once the fragment is detached; network callbacks can arrive after
        // that, so the toolbar is touched only while attached.
        if ((BaseActivity) getContext() != null) {
            Toolbar toolbar = ((BaseActivity) getContext()).toolbar;
            toolbar.searching_progress_bar.setVisibility(visibility);
        }
    }


    public void updateLayout(String key, int searchType) {

        // A non-blank key shows the results panel. Only the list for searchType is made visible,
        // and if it is empty the welcome panel shows the no-result text instead.
        if (key != null && !key.trim().isEmpty()) {

            // Skipped when detached, because the strings below need a context.
            if (getContext() != null) {
                Search_ll.setVisibility(View.VISIBLE);
                if (searchType == 0) {
                    if (CompanyList.isEmpty()) {
                        CompanyRecyclerView.setVisibility(View.GONE);
                        welcome_ll.setVisibility(View.VISIBLE);
                        search_badge.setText(getContext().getString(R.string.no_result));
                    } else {
                        welcome_ll.setVisibility(View.GONE);
                        CompanyRecyclerView.setVisibility(View.VISIBLE);
                    }
                    BranchesRecyclerView.setVisibility(View.GONE);
                    ServiceRecyclerView.setVisibility(View.GONE);
                } else if (searchType == 1) {
                    if (BranchList.isEmpty()) {
                        BranchesRecyclerView.setVisibility(View.GONE);
                        welcome_ll.setVisibility(View.VISIBLE);
                        search_badge.setText(getContext().getString(R.string.no_result));

                    } else {
                        welcome_ll.setVisibility(View.GONE);
                        BranchesRecyclerView.setVisibility(View.VISIBLE);
                    }
                    CompanyRecyclerView.setVisibility(View.GONE);
                    ServiceRecyclerView.setVisibility(View.GONE);
                } else if (searchType == 2) {
                    if (ServiceList.isEmpty()) {
                        ServiceRecyclerView.setVisibility(View.GONE);
                        welcome_ll.setVisibility(View.VISIBLE);
                        // For services, an empty list means no match only if a request was
                        // possible. Example: "ab" shows the service prompt, while "abc" with no
                        // results shows the no-result text.
                        if (key.trim().length() >= 3) {
                            search_badge.setText(getContext().getString(R.string.no_result));
                        } else
                            search_badge.setText(getContext().getResources().getString(R.string.search_title_service));
                    } else {

                        welcome_ll.setVisibility(View.GONE);

                        ServiceRecyclerView.setVisibility(View.VISIBLE);
                    }
                    CompanyRecyclerView.setVisibility(View.GONE);
                    BranchesRecyclerView.setVisibility(View.GONE);
                }
            }
        } else {

            //Set the visibility of the welcomeScreen
            Search_ll.setVisibility(View.GONE);
            welcome_ll.setVisibility(View.VISIBLE);

            // set the text of the search badge
            if (search_badge != null && getContext() !=null) {
                if (searchType == 0) {
                    search_badge.setText(getContext().getResources().getString(R.string.search_title_companies));
                } else if (searchType == 1) {
                    search_badge.setText(getContext().getResources().getString(R.string.search_title_branches));
                } else {
                    search_badge.setText(getContext().getResources().getString(R.string.search_title_service));
                }
            }

        }

    }


}
