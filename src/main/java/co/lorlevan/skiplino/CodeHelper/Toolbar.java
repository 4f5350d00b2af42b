/*
 * Wraps the shared app toolbar. The constructor looks up its views, inflates the main menu and
 * installs default handlers. The set methods then switch it between main, company, branch, map,
 * ticket, back-only and empty modes by toggling menu items and views. The toolbar keeps one menu
 * click listener, so whichever mode set it last decides what menu clicks do. Its public fields,
 * such as context, title, SearchEditText and searchType, are read and written by the listener
 * classes that take it as owner.
 */
package co.lorlevan.skiplino.CodeHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.Activities.Chat.ChatActivity;
import co.lorlevan.skiplino.Activities.Main.MainActivity;
import co.lorlevan.skiplino.Activities.Main.Map.MapActivity;
import co.lorlevan.skiplino.Activities.Main.Search.SearchFragment;
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity;
import co.lorlevan.skiplino.Activities.VirtualCall.CallingActivity;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.Models.UserLocation;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.CategoryList;
import co.lorlevan.skiplino.StaticData.FavoriteList;
import co.lorlevan.skiplino.StaticData.SingleCompanyMode;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Objects;

public class Toolbar {
    /**
     * The host screen. Handlers cast it to BaseActivity, MainActivity or LifecycleOwner, so it
     * must be an activity of the matching kind for each feature used.
     */
    public Context context;
    public androidx.appcompat.widget.Toolbar toolbar;
    public LinearLayout search_bar;
    public LinearLayout call_return;
    public TextView timer;
    public ImageView back_btn;
    public TextView title;
    public EditText SearchEditText;
    public ProgressBar searching_progress_bar;
    public TextWatcher textWatcher;
    public AppBarLayout appBarLayout;
    /**
     * SearchTextWatcher and FilterApplyListener read this on each event to pick which search to
     * run.
     */
    public int searchType = 0;//0 is company, 1 is branch ,2 is service

    public Toolbar(View itemView, Context context) {
        toolbar = itemView.findViewById(R.id.toolbar);
        appBarLayout = itemView.findViewById(R.id.AppBarLayout);

        LinearLayout layout = itemView.findViewById(R.id.layout);

        call_return = itemView.findViewById(R.id.call_return);
        timer = itemView.findViewById(R.id.timer);

        search_bar = itemView.findViewById(R.id.search_bar);

        title = itemView.findViewById(R.id.title);
        back_btn = itemView.findViewById(R.id.back_btn);
        SearchEditText = itemView.findViewById(R.id.searchText);
        searching_progress_bar = itemView.findViewById(R.id.searching_progress_bar);
        toolbar.inflateMenu(R.menu.menu_main);
        // context must be assigned before resetToolbarActionBtn runs, because that method passes
        // it to LocationService.isGmsAvailable.
        this.context = context;
        resetToolbarActionBtn();

        // Default listener for the main menu; the mode methods below replace it.
        toolbar.setOnMenuItemClickListener(new androidx.appcompat.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.map) {
                    // The map opens only once the category list has been loaded and is non-empty;
                    // otherwise the click does nothing.
                    if (CategoryList.get() != null && !CategoryList.get().isEmpty()) {
                        Analytics.createDataMap();
                        Intent mapIntent;
                        mapIntent = new Intent(context, MapActivity.class);
                        Bundle bundle = new Bundle();

                        // When favourites exist and the favourite fragment is on screen, the map
                        // is asked for the user's favourites and the analytics source is tagged as
                        // favorites.
                        if (FavoriteList.get() != null && !FavoriteList.get().isEmpty()) {
                            Fragment FavouriteFragment = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("FavouriteFragment");
                            if (FavouriteFragment != null && FavouriteFragment.isVisible()) {
                                bundle.putBoolean("GetUserFav", true);
                                Analytics.data.put("source", "favorites");
                            }
                        }
                        Analytics.sendEvent(context, "view_map", "");
                        // The flag is false here, whereas BranchMapMenuListener sends true.
                        bundle.putBoolean("DisableToolbarFilter", false);
                        mapIntent.putExtras(bundle);

                        context.startActivity(mapIntent);
                    }

                } else if (item.getItemId() == R.id.search) {
                    // The search item assumes the host is a MainActivity; the cast throws for any
                    // other activity.
                    MainActivity activity = (MainActivity) context;


                    Objects.requireNonNull(activity);
                    Fragment fragment = new SearchFragment();


                    Bundle extras = new Bundle();
                    if (extras.isEmpty()) {
                        fragment.setArguments(null);
                    } else {
                        fragment.setArguments(extras);
                    }

                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // The search fragment replaces the content of R.id.layout under the tag
                    // SearchFragment and goes on the back stack, so back returns to the previous
                    // screen. commitAllowingStateLoss avoids an exception if the activity has
                    // already saved its state.
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.layout, fragment, "SearchFragment");
                    transaction.commitAllowingStateLoss();


                }
                // False leaves every click unconsumed.
                return false;
            }
        });

        // Back button handling, the call-return setup and checkCallActive run only when the layout
        // has a back button.
        if (back_btn != null) {
            if (OtherUtilises.checkRTL(context)) {
                // Right-to-left layouts get the mirrored back arrow.
                back_btn.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_back_rtl));
            }
            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text while the watcher is still attached fires one more search
                    // with an empty query. The watcher is then detached, so later text changes no
                    // longer search.
                    if (SearchEditText != null) {
                        SearchEditText.setText("");
                        if (textWatcher != null) {
                            SearchEditText.removeTextChangedListener(textWatcher);
                        }
                    }
                    OtherUtilises.hideSoftKeyboard((BaseActivity) context);
                    ((BaseActivity) context).onBackPressed();
                    // If MainActivity's bottom navigation is hidden, going back shows it again.
                    if (context instanceof MainActivity) {
                        if (((MainActivity) context).bottomNavigationView.getVisibility() != View.VISIBLE) {
                            ((MainActivity) context).bottomNavigationView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            checkCallActive();
            // Tapping the call banner opens the calling screen.
            call_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent call_intent = new Intent(context, CallingActivity.class);
                    context.startActivity(call_intent);
                }
            });

        }

        // In single company mode with a theme primary colour, the map, search and filter icons and
        // the title text take that colour. Color.parseColor throws IllegalArgumentException on a
        // string it cannot parse.
        if (SingleCompanyMode.CompanyID != null) {
            if (SingleCompanyMode.theme != null) {
                if (SingleCompanyMode.theme.getColors() != null) {
                    if (SingleCompanyMode.theme.getColors().getPrimaryColor() != null) {
                        MenuItem item = toolbar.getMenu().findItem(R.id.map);
                        Drawable icon = item.getIcon();
                        if (icon != null) {
                            icon.mutate();
                            icon.setColorFilter(Color.parseColor(SingleCompanyMode.theme.getColors().getPrimaryColor()), PorterDuff.Mode.SRC_IN);
                        }

                        Drawable search_icon = toolbar.getMenu().findItem(R.id.search).getIcon();
                        if (search_icon != null) {
                            search_icon.mutate();
                            search_icon.setColorFilter(Color.parseColor(SingleCompanyMode.theme.getColors().getPrimaryColor()), PorterDuff.Mode.SRC_IN);
                        }

                        Drawable filter_icon = toolbar.getMenu().findItem(R.id.filter).getIcon();
                        if (filter_icon != null) {
                            filter_icon.mutate();
                            filter_icon.setColorFilter(Color.parseColor(SingleCompanyMode.theme.getColors().getPrimaryColor()), PorterDuff.Mode.SRC_IN);
                        }
                        title.setTextColor(Color.parseColor(SingleCompanyMode.theme.getColors().getPrimaryColor()));

                    }
                }


            }

        }


    }


    /**
     * Shows the call-return bar only while a video call instance with a room exists, and mirrors
     * its Timer LiveData into the timer text. The context serves as the lifecycle owner, so
     * updates stop with that activity. Each call adds another observer.
     */
    public void checkCallActive() {

        if (CallingActivity.VideoCallApiInstance != null && CallingActivity.VideoCallApiInstance.room != null) {
            call_return.setVisibility(View.VISIBLE);
            CallingActivity.VideoCallApiInstance.Timer.observe((LifecycleOwner) context, new Observer() {
                @Override
                public void onChanged(@Nullable Object newName) {
                    // A null value clears the timer text.
                    String call_duration = (String) newName;
                    if (call_duration != null) {
                        timer.setText((String) newName);
                    } else {
                        timer.setText(null);
                    }

                }
            });

        } else {
            call_return.setVisibility(View.GONE);
        }

    }


    /**
     * Restores the main-screen state: the map item shows only when Google Play services are
     * available, search is shown, filter is hidden, the search bar and back button are hidden and
     * the title is visible. It does not restore the default menu click listener.
     */
    public void resetToolbarActionBtn() {
        Menu menu = toolbar.getMenu();


        if (!LocationService.isGmsAvailable(context)) {
            menu.findItem(R.id.map).setVisible(false);
        } else {
            menu.findItem(R.id.map).setVisible(true);
        }
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.filter).setVisible(false);

        if (search_bar != null) {
            search_bar.setVisibility(View.GONE);
        }
        if (back_btn != null) {
            back_btn.setVisibility(View.GONE);
        }
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes visibility only when needed, then always resets to the main-screen actions.
     */
    public void showToolbar() {

        if (toolbar.getVisibility() != View.VISIBLE) {
            toolbar.setVisibility(View.VISIBLE);
        }
        resetToolbarActionBtn();
    }


    /**
     * Drops the drop-down arrow and click handler that setLocationToTitle can set, so the title
     * becomes plain text again.
     */
    public void setTitle(String title_name) {
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        title.setText(title_name);
        title.setOnClickListener(null);
    }

    /**
     * Company mode: the map item follows Play services availability as in resetToolbarActionBtn,
     * search and filter are hidden and back is shown. back_btn is used without a null check here,
     * so the layout must include it.
     */
    public void setCompanyToolbar() {
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        Menu menu = toolbar.getMenu();
        if (!LocationService.isGmsAvailable(context)) {
            menu.findItem(R.id.map).setVisible(false);
        } else {
            menu.findItem(R.id.map).setVisible(true);
        }
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.filter).setVisible(false);
        if (search_bar != null) {
            search_bar.setVisibility(View.GONE);
        }
            back_btn.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

    }

    /**
     * The company toolbar's map item opens the map with the company's branches.
     */
    public void setCompanyToolbarShareActions(ArrayList<Branch> branches) {
        // Replaces the default listener, so afterwards only the map item reacts and search clicks
        // do nothing.
        toolbar.setOnMenuItemClickListener(new BranchMapMenuListener(this, branches));
    }

    /**
     * The branch toolbar's map item opens the map with the given branches.
     */
    public void setOnBranchClick(ArrayList<Branch> branches) {
        // Uses the same listener type as company mode; the list is held by reference and
        // serialized only when the map item is clicked.
        toolbar.setOnMenuItemClickListener(new BranchMapMenuListener(this, branches));
    }

    /**
     * Shows title_name once the layout's app bar (R.id.app_bar) is fully collapsed.
     */
    public void setTitle(View layout, String title_name) {
        // Overwrites the appBarLayout field with this layout's app bar; each call adds another
        // offset listener.
        appBarLayout = layout.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new CollapsingOffsetListener(this, title_name));
    }

    /**
     * Map mode: adds the map menu items, hides my_location when there is no current location and
     * hides the filter item when disableToolbarFilter is true. It then wires the apply button and
     * menu clicks to the given activity.
     */
    public void setMapMenu(GoogleMap googleMap, UserLocation currentLocation, boolean disableToolbarFilter, View view, MapActivity activity) {
        // inflateMenu adds these items to those already in the menu.
        toolbar.inflateMenu(R.menu.menu_map);

        Menu menu = toolbar.getMenu();
        if (currentLocation == null) {
            menu.findItem(R.id.my_location).setVisible(false);
        }

        if (disableToolbarFilter) {
            menu.findItem(R.id.map_filter).setVisible(false);
        }
        view.findViewById(R.id.apply_filter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view_) {
                view.findViewById(R.id.filter_ll).setVisibility(View.GONE);
                // With filters chosen, the filter icon turns red and only branches whose company
                // category id equals a filter id are drawn. A branch is added once for each
                // matching filter entry.
                if (activity.FilterList != null && !activity.FilterList.isEmpty()) {
                    Drawable filter_icon = toolbar.getMenu().findItem(R.id.map_filter).getIcon();
                    filter_icon.mutate();
                    filter_icon.setColorFilter(context.getResources().getColor(R.color.redAccent), PorterDuff.Mode.SRC_IN);
                    ArrayList<Branch> branches = new ArrayList<>();

                    // With no original branches, the markers are left as they are.
                    if (activity.org_branches != null && !activity.org_branches.isEmpty()) {
                        for (int i = 0; i < activity.org_branches.size(); i++) {
                            for (int y = 0; y < activity.FilterList.size(); y++) {

                                if (activity.org_branches.get(i).getCompany().getCategory().id.equals(activity.FilterList.get(y).id)) {
                                    branches.add(activity.org_branches.get(i));
                                }
                            }
                        }

                        activity.loadBranchesMarkers(branches);
                    }


                } else {
                    // With no filters, all original branches are drawn again and the icon returns
                    // to black.
                    activity.loadBranchesMarkers(activity.org_branches);
                    Drawable filter_icon = toolbar.getMenu().findItem(R.id.map_filter).getIcon();
                    filter_icon.mutate();
                    filter_icon.setColorFilter(context.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

                }
            }
        });
        toolbar.setOnMenuItemClickListener(new androidx.appcompat.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.map_filter) {


                    // Toggling the filter panel first hides the branch card and the bottom sheet
                    // and clears the selected marker.
                    activity.card.setVisibility(View.GONE);


                    try {
                        if (activity.oldSelectedItem != null) {
                            // The previously selected marker gets its branch's normal icon back;
                            // if that throws IllegalArgumentException, the selection is still
                            // dropped.
                            activity.oldSelectedItem.marker.setIcon(activity.oldSelectedItem.branch.MarkerIconOptions);
                            activity.oldSelectedItem = null;
                        }
                    } catch (IllegalArgumentException e) {
                        activity.oldSelectedItem = null;

                    }
                    if (activity.sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                    }

                    if (view.findViewById(R.id.filter_ll).getVisibility() == View.GONE) {

                        view.findViewById(R.id.filter_ll).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.filter_ll).setVisibility(View.GONE);
                    }
                } else if (menuItem.getItemId() == R.id.my_location) {

                    // Centres on LocationService.userLocation at zoom 13, animated over 1500 ms.
                    // The currentLocation argument only decides whether this item is shown.
                    CameraUpdate cameraUpdate =
                            CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(LocationService.userLocation.lat, LocationService.userLocation.lng), 13);
                    googleMap.animateCamera(cameraUpdate, 1500, null);
                }

                return false;
            }
        });
    }

    /**
     * Back-only mode: every menu item and the title are hidden, and only the back button shows.
     */
    public void setOnlyBackToolbar() {
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.map).setVisible(false);
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.filter).setVisible(false);
        if (search_bar != null) {
            search_bar.setVisibility(View.GONE);
        }
            back_btn.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
    }

    /**
     * Shows str, or empty text when it is null, with no menu items and with the back button. The
     * title's visibility is left as it was.
     */
    public void setEmptyToolbar(String str) {
        if (str != null) {
            title.setText(str);
        } else {
            title.setText("");

        }
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.map).setVisible(false);
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.filter).setVisible(false);
        if (search_bar != null) {
            search_bar.setVisibility(View.GONE);
        }
            back_btn.setVisibility(View.VISIBLE);


    }

    /**
     * Turns the title into a location picker. It shows the saved location name, falling back to
     * the CurrentLocation string, with a drop-down arrow after the text in reading order: right
     * for left-to-right, left for right-to-left. A click opens the location fragment, which
     * requires the context argument to be a MainActivity.
     */
    public void setLocationToTitle(Context context) {
        if (OtherUtilises.checkRTL(context)) {
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down, 0, 0, 0);

        } else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0);
        }
        if (LocationService.userLocation.locationName != null && !LocationService.userLocation.locationName.isEmpty()) {
            title.setText(LocationService.userLocation.locationName);
        } else {
            title.setText(context.getResources().getString(R.string.CurrentLocation));
        }
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).loadLocationFragment();
            }
        });
    }

    /**
     * Ticket mode: the menu is cleared before the ticket menu is inflated, so no earlier items
     * remain. ChatEnabled is unboxed, so a null value throws.
     */
    public void setTicketMenu(TicketActivity activity, Boolean ChatEnabled, Ticket ticket) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_ticket);

        Menu menu = toolbar.getMenu();

        if (!ChatEnabled) {
            menu.findItem(R.id.chat).setVisible(false);

        } else {
            menu.findItem(R.id.chat).setVisible(true);

        }


        toolbar.setOnMenuItemClickListener(new androidx.appcompat.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Opens the chat with the ticket id, the chat token, channel and secure flag, the
                // company logo and name, and the identities and tokens from the chat's nested
                // objects. These are dereferenced without checks, so the ticket's chat and
                // everything under it must be non-null.
                if (menuItem.getItemId() == R.id.chat) {
                    Intent intent =
                            new Intent(activity,
                                    ChatActivity.class);
                    intent.putExtra("ticketID", ticket.getId());
                    intent.putExtra("Client_Token", ticket.getChat().getToken());
                    intent.putExtra("ch_ID", ticket.getChat().getChannel());
                    intent.putExtra("Company_logo", ticket.getCompany().getLogo());
                    intent.putExtra("Company_name", ticket.getCompany().name);

                    intent.putExtra("secure", ticket.getChat().isSecure());
                    intent.putExtra("virgil_my_identity", ticket.getChat().getVirgil().getCustomer().getIdentity());
                    intent.putExtra("virgil_Token", ticket.getChat().getVirgil().getCustomer().getToken());
                    intent.putExtra("virgil_agent_identity", ticket.getChat().getVirgil().getUser().getIdentity());
                    activity.startActivity(intent);
                }

                return false;
            }
        });
    }

    /**
     * Company collapsing header: hides the tabs when the bar is fully collapsed, and swaps the sub
     * header for the title once the bar has collapsed.
     */
    public void setCollapsingToolbarForCompany(View layout, final String _title, LinearLayout sub_header) {
        CollapsingToolbarLayout collapsingToolbarLayout = layout.findViewById(R.id.CollapsingToolbarLayout);


        appBarLayout = layout.findViewById(R.id.app_bar);
        Log.e("ooooooso", " ---");

        View tabsDiv = layout.findViewById(R.id.tabsDiv);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // Cached on the first callback, as in CollapsingOffsetListener.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout layout, int offset) {
                if (scrollRange == -1) {
                    scrollRange = layout.getTotalScrollRange();
                }
                if (scrollRange + offset == 0) {
                    // INVISIBLE keeps the tabs' space in the layout, unlike GONE.
                    tabsDiv.setVisibility(View.INVISIBLE);
                } else {
                    tabsDiv.setVisibility(View.VISIBLE);
                }

                // ratio is the fraction still expanded. With a range of 300, an offset of -150
                // gives 0.5 and the sub header stays; an offset of -300 gives 0 and the title
                // replaces it.
                double ratio = (double) (scrollRange + offset) / scrollRange;

                Log.e("ooooooso", ratio + " ---");
                if (ratio <= 0) {
                    title.setText(_title);
                    title.setVisibility(View.VISIBLE);
                    sub_header.setVisibility(View.INVISIBLE);


                } else {
                    title.setText(" ");
                    title.setVisibility(View.INVISIBLE);
                    sub_header.setVisibility(View.VISIBLE);
                }

            }
        });


    }
}
