/*
 * Shows a set of branches as clustered markers on a Google map, with a card for one selected
 * branch and a bottom sheet that lists the branches of a dense cluster. onCreate picks the branch
 * list from the intent extras, the favorites or all categories, and starts the asynchronous map
 * load. onMapReady then builds the ClusterManager and its renderer and calls loadBranchesMarkers.
 * That method fills the cluster manager on a worker thread and polls on the main thread until the
 * worker sets end1; it then clusters the items and moves the camera. Marker taps reach listeners
 * through the cluster manager; these swap marker icons, fill the card via UpdateCard, or open the
 * bottom sheet.
 */
package co.lorlevan.skiplino.Activities.Main.Map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.Activities.Booking.BookingActivity;
import co.lorlevan.skiplino.Activities.Company.BranchActivity;
import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.LocationService;
import co.lorlevan.skiplino.CodeHelper.Toolbar;
import co.lorlevan.skiplino.CodeHelper.utils.unit.UnitUtils;
import co.lorlevan.skiplino.Models.AppConfiguration;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.Models.Category;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.CategoryList;
import co.lorlevan.skiplino.StaticData.FavoriteList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives onMapReady from the MapView's getMapAsync call, and forwards each lifecycle callback to
 * that MapView.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {
    public CardView card;
    public MapView mapView;
    public GoogleMap map;
    /**
     * Created in onMapReady, so it is null until the map is ready; loadBranchesMarkers and its
     * click listeners depend on it.
     */
    public ClusterManager<MapItem> mClusterManager;
    public LinearLayout layoutBottomSheet;
    public BottomSheetBehavior sheetBehavior;
    public RecyclerView ClusterRecyclerView, Filter_rv;
    public ClusterMapAdapter clusterMapAdapter;
    /**
     * Branches to show, chosen in onCreate. It stays null when the JSON extra fails to parse or
     * the favorites are empty, and it is sorted in place once passed to loadBranchesMarkers.
     */
    public ArrayList<Branch> org_branches;
    /**
     * True when the intent asks to disable the toolbar filter; onMapReady passes it to the
     * toolbar's map menu.
     */
    public Boolean filter_flag = false;
    /**
     * Item whose marker currently shows the selected icon, kept so a later tap can restore its
     * normal icon; null when nothing is selected.
     */
    public MapItem oldSelectedItem = null;
    /**
     * Categories chosen in the filter grid, replaced by the adapter's change callback.
     */
    public ArrayList<Category> FilterList = new ArrayList<>();
    /**
     * Set by the marker-loading worker thread once it has added all items, and reset by the
     * main-thread poller that waits for it.
     */
    public boolean end1 = false;

    /**
     * Fills and shows the branch card with the names, the logo, a formatted distance, and click
     * handlers for the branch page and for booking. Views are looked up on each call, and each
     * call replaces the handlers, so they act on the last branch passed in.
     */
    @SuppressLint("SetTextI18n")
    public void UpdateCard(final Branch branch) {
        //REGION Cards
        TextView BranchName = (TextView) findViewById(R.id.BranchName);
        TextView CompanyName = (TextView) findViewById(R.id.CompanyName);
        TextView distance = (TextView) findViewById(R.id.distance);
        Button btn_booking = (Button) findViewById(R.id.btn_booking);
        ImageView CompLogo = (ImageView) findViewById(R.id.CompanyLogo);
        CardView cardView = (CardView) findViewById(R.id.card);
        cardView.setVisibility(View.VISIBLE);
        BranchName.setText(branch.name);
        CompanyName.setText(branch.getCompany().name);
        Location userLoc = new Location("location");
        if (branch.getLocation() != null) {
            userLoc.setLatitude(branch.getLocation().getLat());
            userLoc.setLongitude(branch.getLocation().getLng());
        }

        // The logo request shows a placeholder while loading and a fallback image on error, with
        // full disk caching and high priority.
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.progress_animation).error(R.drawable.ic_skiplino_white).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
        requestOptions.dontAnimate();
        requestOptions.dontTransform();
        // Without a logo URL the image view is removed from the layout rather than left blank.
        if (branch.getCompany().getLogo() != null) {
            CompLogo.setVisibility(View.VISIBLE);
            Glide.with(MapActivity.this).load(branch.getCompany().getLogo()).apply(requestOptions).into(CompLogo);
        } else {
            CompLogo.setVisibility(View.GONE);
        }
        // Both the threshold and the fourth format argument depend on the unit setting: miles mode
        // switches at 1609, otherwise the switch is at 1000. For example, a distance of 1200 takes
        // the first call (408) in miles mode but the second call (400) in metric mode.
        if (AppConfiguration.Companion.getInstance().isMiles()) {

            if (branch.getDistance() < 1609) {
                distance.setText(UnitUtils.getInstance().convertWithFormat(MapActivity.this, branch.getDistance(), 402, 408));
            } else {
                distance.setText(UnitUtils.getInstance().convertWithFormat(MapActivity.this, branch.getDistance(), 402, 401));
            }

        } else {
            if (branch.getDistance() < 1000) {
                distance.setText(UnitUtils.getInstance().convertWithFormat(MapActivity.this, branch.getDistance(), 402, 402));
            } else {
                distance.setText(UnitUtils.getInstance().convertWithFormat(MapActivity.this, branch.getDistance(), 402, 400));
            }
        }
        // Logs a view_branch analytics event with the branch identifiers and, when a company is
        // present, the company identifiers, then opens the branch page with the branch id.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.createDataMap();
                if (branch.getCompany() != null) {
                    String companyId = branch.getCompany().id;
                    Analytics.data.put("company_id", companyId);
                    String companyName = branch.getCompany().name;
                    Analytics.data.put("company_name", companyName);
                }
                String branchId = branch.id;
                Analytics.data.put("branch_id", branchId);
                String branchName = branch.name;
                Analytics.data.put("branch_name", branchName);
                Analytics.data.put("source", "map");

                Analytics.sendEvent(MapActivity.this, "view_branch", "");
                Intent branch_Intent = new Intent(MapActivity.this, BranchActivity.class);
                branch_Intent.putExtra("BranchID", branch.id);
                MapActivity.this.startActivity(branch_Intent);
            }
        });
        // Booking gets the branch and company names and the logo as extras along with the id, and
        // the source is tagged as map.
        btn_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent book_Intent = new Intent(MapActivity.this, BookingActivity.class);
                book_Intent.putExtra("Source", "map");
                book_Intent.putExtra("BranchID", branch.id);
                book_Intent.putExtra("BranchName", branch.name);
                book_Intent.putExtra("CompanyName", branch.getCompany().name);
                book_Intent.putExtra("CompanyLogo", branch.getCompany().getLogo());
                MapActivity.this.startActivity(book_Intent);
            }
        });
    }

    /**
     * Replaces all markers with the given branches and reinstalls the map, cluster and item click
     * listeners. It returns at once if the map is not ready; onMapReady calls it once the map
     * exists. The listeners capture this branches list and read marker titles as indexes into it,
     * so the list must keep the order it is sorted into here.
     */
    public void loadBranchesMarkers(final List<Branch> branches) {
        if (map == null) {
            return;
        }


        //this will clean the map first
        card.setVisibility(View.GONE);
        // Clearing the map removes every existing marker before the cluster manager is refilled.
        map.clear();

        // Items are added off the main thread, and a null list just empties the cluster manager.
        // The sort is in place, so the caller's list (org_branches when called from onMapReady) is
        // reordered too.
        new Thread(new Runnable() {
            public void run() {
                if (branches == null) {
                    mClusterManager.clearItems();
                    end1 = true;
                    return;
                }
                Collections.sort(branches);
                mClusterManager.clearItems();
                int i = 0;
                for (Branch b : branches) {
                    // Each item is built with its position in the sorted list; the item click
                    // listener parses an item's title as such a position.
                    mClusterManager.addItem(new MapItem(branches.get(i), i, MapActivity.this));
                    i++;
                }
                end1 = true;
            }
        }).start();

        // Polls every 100 ms on the main thread until the worker sets end1. It then clears the
        // flag so the next load waits afresh, shows the map view that onCreate hid, and clusters
        // the items.
        final Handler h1 = new Handler();
        h1.postDelayed(new Runnable() {
            public void run() {
                if (end1) {
                    end1 = false;
                    if (mapView.getVisibility() != View.VISIBLE) {
                        mapView.setVisibility(View.VISIBLE);
                    }


                    mClusterManager.cluster();
                    // With a real user location the camera zooms to level 13 on it. With a custom
                    // location it zooms to level 10 on the first branch of org_branches, which is
                    // the first after sorting when org_branches was the list loaded.
                    if (!LocationService.userLocation.isCustom)
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationService.userLocation.lat, LocationService.userLocation.lng), 13));
                    else if (org_branches != null && !org_branches.isEmpty() && org_branches.get(0).getLocation() != null) {
                        // if not, move to the first item
                        CameraUpdate cameraUpdate = CameraUpdateFactory
                                .newLatLngZoom(
                                        new LatLng(org_branches.get(0).getLocation().getLat(), org_branches.get(0).getLocation().getLng())
                                        , 10);
                        map.animateCamera(cameraUpdate);
                    }

                } else {
                    h1.postDelayed(this, 100);
                }
            }
        }, 100);

        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        // The sheet peeks at 40% of the screen height, e.g. 800 px on a 2000 px display, and
        // starts hidden.
        int scenicPeek = (int) (height / 2.5);
        sheetBehavior.setPeekHeight(scenicPeek);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Tapping an empty spot on the map hides the cluster list.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });


        // Below zoom 15, a cluster tap zooms in by two levels rounded down (e.g. 12.4 becomes 14)
        // over 400 ms, and the tap is consumed. At exactly 15 it also zooms in two levels, to 17.
        // Above 15 the cluster's branches are listed in the bottom sheet instead.
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapItem>() {
            @Override
            public boolean onClusterClick(Cluster<MapItem> cluster) {
                if (map.getCameraPosition().zoom >= 15) {
                    if (map.getCameraPosition().zoom == 15) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                cluster.getPosition(), (float) Math.floor(map.getCameraPosition().zoom + 2)), 400, null);
                        return true;
                    }
                    // The list shows the cluster's items under a singular or plural count label.
                    // Any selected marker and the card are cleared, so only one kind of selection
                    // view is visible.
                    clusterMapAdapter = new ClusterMapAdapter(MapActivity.this, cluster);
                    ClusterRecyclerView.setAdapter(clusterMapAdapter);
                    if (cluster.getItems().size() == 1)
                        ((TextView) findViewById(R.id.no_branches)).setText(String.format("%d", cluster.getItems().size()) + " " + getResources().getString(R.string.branch));
                    else
                        ((TextView) findViewById(R.id.no_branches)).setText(String.format("%d", cluster.getItems().size()) + " " + getResources().getString(R.string.branches));

                    card.setVisibility(View.GONE);
                    // If restoring the icon throws IllegalArgumentException, the stale selection
                    // is still dropped.
                    try {
                        if (oldSelectedItem != null) {
                            oldSelectedItem.marker.setIcon(oldSelectedItem.branch.MarkerIconOptions);
                            oldSelectedItem = null;
                        }
                    } catch (IllegalArgumentException e) {
                        oldSelectedItem = null;
                    }
                    if (sheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED)
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            cluster.getPosition(), (float) Math.floor(map.getCameraPosition().zoom + 2)), 400, null);
                    return true;
                }
                // Reached only when the sheet was opened; returning false leaves the click
                // unconsumed.
                return false;
            }
        });


        // An item tap hides the cluster list and restores the previous marker's normal icon if a
        // different marker was selected. It then marks this marker as selected and shows its card.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapItem>() {
            @Override
            public boolean onClusterItemClick(MapItem mapItem) {

                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }

                try {
                    if (oldSelectedItem != null) {
                        if (!oldSelectedItem.marker.getId().equals(mapItem.marker.getId())) {
                            // The previous item's index comes from its marker's title and is
                            // looked up in the same sorted list.
                            oldSelectedItem.marker.setIcon(branches.get(Integer.valueOf(oldSelectedItem.marker.getTitle())).MarkerIconOptions);
                            oldSelectedItem = null;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    oldSelectedItem = null;
                }
                try {
                    // A title that is not a number throws NumberFormatException; the icon and the
                    // selection then stay unchanged and the card is hidden.
                    mapItem.marker.setIcon(branches.get(Integer.valueOf(mapItem.mTitle)).SelectedMarkerIconOptions);
                    oldSelectedItem = mapItem;
                    UpdateCard(branches.get(Integer.valueOf(mapItem.mTitle)));

                } catch (NumberFormatException e) {
                    card.setVisibility(View.GONE);
                }

                // Returning true consumes the tap, so the map's default marker behavior does not
                // run.
                return true;
            }
        });

    }

    /**
     * Builds the toolbar, picks the branch list and the filter flag from the intent, wires both
     * lists and the bottom sheet, and requests the map; markers load later in onMapReady.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);


        toolbar = new Toolbar(findViewById(android.R.id.content), this);
        toolbar.setEmptyToolbar(getResources().getString(R.string.bottom_navigation_map));
        toolbar.toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.appBarLayout.setBackgroundColor(Color.TRANSPARENT);
        toolbar.appBarLayout.setStateListAnimator(null);
        card = (CardView) findViewById(R.id.card);
        //GetBranches from the calling activity
        Bundle data = getIntent().getExtras();
        // Branch sources in priority order: a JSON list in the branches extra, then the user's
        // favorites when GetUserFav is set, else every branch of every company in every category.
        // A parse failure is logged to Crashlytics and leaves org_branches null.
        if (data != null && data.getString("branches") != null) {
            try {
                String branchJson = getIntent().getStringExtra("branches");
                Type type = new TypeToken<List<Branch>>() {
                }.getType();
                org_branches = Constants.gson.fromJson(branchJson, type);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("Unable to get the branch list ");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (data != null && data.getBoolean("GetUserFav")) {
            if (FavoriteList.get() != null && !FavoriteList.get().isEmpty()) {
                // Copying into a new list means the later in-place sort leaves FavoriteList's own
                // order alone.
                org_branches = new ArrayList<>();
                org_branches.addAll(FavoriteList.get());
            }
        } else {
            org_branches = new ArrayList<>();
            if (CategoryList.get() != null)
                for (int c = 0; c < CategoryList.get().size(); c++)
                    for (int comp = 0; comp < CategoryList.get().get(c).getCompanies().size(); comp++)
                        org_branches.addAll(CategoryList.get().get(c).getCompanies().get(comp).getBranches());
        }
        // With no extras, data is null, and the caught NullPointerException leaves the flag false.
        try {
            filter_flag = data.getBoolean("DisableToolbarFilter", false);
        } catch (NullPointerException e) {
            filter_flag = false;
        }
        //=========================================================
        card.setVisibility(View.GONE);
        ClusterRecyclerView = (RecyclerView) findViewById(R.id.ClusterRecyclerView);
        Filter_rv = (RecyclerView) findViewById(R.id.recyclerView);
        layoutBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        // The MapView gets onCreate before getMapAsync, and it stays hidden until the first batch
        // of markers is ready.
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        mapView.setVisibility(View.GONE);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.rv_divider));
        ClusterRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ClusterRecyclerView.addItemDecoration(decoration);
        // Filter categories are laid out three per row, and selections flow back through
        // ChangeListener into FilterList.
        Filter_rv.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        CategoryFilterAdapter categoryFilterAdapter = new CategoryFilterAdapter(MapActivity.this);
        categoryFilterAdapter.ChangeListener = new CategoryFilterAdapter.onChangeListener() {
            @Override
            public void onChange(ArrayList<Category> filterList) {
                FilterList = filterList;
            }
        };
        Filter_rv.setAdapter(categoryFilterAdapter);
        // init the bottom sheet behavior
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        //=========================================================

        ((ImageView) findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    /**
     * Stores the map and sets up the toolbar map menu, passing the user location only when it is
     * not custom. It turns off the built-in buttons, shows the my-location layer only with fine
     * location permission, and applies the raw style. It attaches the cluster manager before
     * loading markers, because loadBranchesMarkers uses it.
     */
    public void onMapReady(GoogleMap map) {
        this.map = map;

        if (!LocationService.userLocation.isCustom)
            toolbar.setMapMenu(map, LocationService.userLocation, filter_flag, findViewById(android.R.id.content), MapActivity.this);
        else
            toolbar.setMapMenu(map, null, filter_flag, findViewById(android.R.id.content), MapActivity.this);

        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.getUiSettings().setCompassEnabled(false);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        }
        // A style that fails to parse or a missing resource is only logged, and the map keeps its
        // default look.
        try {
            // Customise the styling of the base mapa using a JSON object defined
            // in a raw resource file.
            boolean success = map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.style_map));

            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }


        // Initialize the manager with the context and the map.
        mClusterManager = new ClusterManager<MapItem>(this, this.map);
        // Routing camera-idle and marker-click events to the cluster manager makes it recluster
        // after each camera move and pass taps to the cluster and item listeners.
        this.map.setOnCameraIdleListener(mClusterManager);
        this.map.setOnMarkerClickListener(mClusterManager);

        //attach our CustomClusterRenderer
        CustomClusterRenderer renderer = new CustomClusterRenderer(MapActivity.this, this.map, mClusterManager);
        mClusterManager.setRenderer(renderer);
        mClusterManager.getRenderer().setAnimation(true);


        //Use this function as LoadMarkers
        loadBranchesMarkers(org_branches);
    }

    /**
     * Each lifecycle callback is passed on to the MapView, with a null check in case mapView was
     * never assigned.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }


    /**
     * Besides destroying the MapView, it pauses Glide requests for this activity when isDestroyed
     * reports false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (!isDestroyed()) {
            Glide.with(this).pauseRequests();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }
}
