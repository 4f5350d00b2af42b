/*
 * A screen for one company, fetched from the server by the id passed in the intent. onCreate hides
 * the content behind a loading view and calls loadData. On a valid answer, Initiate fills the
 * header, splits the branches into virtual, non-virtual and favourite lists, trims the tab bar and
 * shows the first tab; setChannels then builds the contact row. showTab and the search watcher
 * share the branch lists and the tab positions, so any change to the tabs must keep both in step.
 * A failed request keeps the loading view and shows an error dialog over it.
 */
package co.lorlevan.skiplino.Activities.Company;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.Activities.Company.Tabs.BranchesFragment;
import co.lorlevan.skiplino.CodeHelper.LocationService;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.Toolbar;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.Models.Company;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A company opened from a list, a search or the popular carousel (extra "CompanyID"): header,
 * contact channels and its branches in tabs (0 virtual, 1 branches, 2 favourites), with a search
 * over the non-virtual branches. Everything below the toolbar is filled once companies/get answers.
 */
public class CompanyActivity extends BaseActivity {

    /**
     * Set from the intent; loadData must not run while it is null.
     */
    public String CompanyID;
    public View view;
    public LinearLayout header, searchLayout;
    public TabLayout tabLayout;
    public TextView CompanyName;
    public ImageView CompanyLogo, placeholder;
    public EditText searchText;
    public FragmentManager fragmentManager;
    /**
     * All branches of the company, and the source the search filters from.
     */
    public List<Branch> branches = new ArrayList<>();
    /**
     * Filled by Initiate. The search also rewrites no_vr_branches, so it holds the current
     * filtered result rather than all non-virtual branches.
     */
    public List<Branch> vr_branches = new ArrayList<>(), no_vr_branches = new ArrayList<>(), FavBranches = new ArrayList<>();

    public RelativeLayout channels, first_channel, second_channel, third_channel, more_channel;
    public LinearLayout call_layout, otherChannels;
    /**
     * Number of secondary channels counted so far. setChannelSlot reads it to pick the next slot,
     * and setChannels reads it for the +N badge.
     */
    public int otherChannelsCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        view = findViewById(android.R.id.content);
        toolbar = new Toolbar(view, this);
        toolbar.setOnlyBackToolbar();

        fragmentManager = getSupportFragmentManager();
        placeholder = findViewById(R.id.placeholder);
        header = findViewById(R.id.header);
        tabLayout = findViewById(R.id.tabLayout);
        CompanyName = findViewById(R.id.CompanyName);
        CompanyLogo = findViewById(R.id.CompanyLogo);
        searchText = findViewById(R.id.searchText2);
        searchLayout = findViewById(R.id.searchLayout);
        channels = findViewById(R.id.channels);
        call_layout = findViewById(R.id.call_layout);
        otherChannels = findViewById(R.id.otherChannels);
        first_channel = findViewById(R.id.first_channel);
        second_channel = findViewById(R.id.second_channel);
        third_channel = findViewById(R.id.third_channel);
        more_channel = findViewById(R.id.more_channel);

        // Loading state until the company arrives.
        header.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        placeholder.setVisibility(View.INVISIBLE);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        findViewById(R.id.NestedScrollView).setVisibility(View.GONE);

        // Extras may be absent; CompanyID then stays null and the screen closes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            CompanyID = bundle.getString("CompanyID");
        }
        if (CompanyID == null) {
            Toast.makeText(this, "Invalid Company", Toast.LENGTH_LONG).show();
            onBackPressed();
        } else {
            Logger.i("Company ID: " + CompanyID);
            loadData();
        }
    }

    /**
     * Loads the company with the user's coordinates, language and country, as BranchActivity does
     * for a branch.
     */
    public void loadData() {
        // Defaults used when the location or the language cannot be read.
        double lng = 0, lat = 0;
        String lang = "en";
        String countryCode = "BH";
        // The fields are read in order, so a failure keeps the default for the failing value and
        // for every value after it. A missing location therefore also leaves lang at "en".
        try {
            lng = LocationService.userLocation.lng;
            lat = LocationService.userLocation.lat;
            lang = OtherUtilises.getLang();
            countryCode = LocationService.userLocation.countryCode;
        } catch (Exception e) {
        }

        ServiceGenerator.createService(SkiplinoCustomerApi.class).getCompanyByID(CompanyID, lang, lng, lat, countryCode).enqueue(new AuthCallBack<RestResponse<Company>>() {
            @Override
            public void onResponse(Response<RestResponse<Company>> response, Call<RestResponse<Company>> call) {
                // The callback can arrive after the user has left the screen; touching the views
                // is skipped in that case.
                if (isDestroyed() || isFinishing()) {
                    //user left the activity
                    return;
                }
                // Only status 200 with non-null data fills the screen; any other answer closes it
                // with a toast.
                if (checkStatusCode(200) && getBody().getData() != null) {
                    Initiate(getBody().getData());
                } else {
                    Toast.makeText(CompanyActivity.this, "Invalid Company", Toast.LENGTH_LONG).show();
                    onBackPressed();
                    Logger.w("Invalid API Response #getCompanyByID()");
                }
            }

            @Override
            public void onFailure(Throwable t, Call<RestResponse<Company>> call) {
                if (isDestroyed() || isFinishing()) {
                    //user left the activity
                    return;
                }
                // Reports the failure together with the request text without crashing, then shows
                // an error dialog over the loading view.
                OtherUtilises.nonCrashException(CompanyActivity.this, new Exception("API Failure #getCompanyByID()"), "API Failure #getCompanyByID()", call.request().toString());
                new Dialogs(CompanyActivity.this).ErrorDialog(getString(R.string.sorry), getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), true);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Fills the screen from the company: toolbar, logo, cover, branch tabs and contact channels.
     */
    public void Initiate(Company company) {

        toolbar.setCompanyToolbar();
        toolbar.setCollapsingToolbarForCompany(view, company.name, findViewById(R.id.sub_header));

        CompanyName.setText(company.name);

        // A null branch list leaves branches empty, which hides the search and leads to tab 0
        // being removed below.
        if (company.getBranches() != null) {
            branches.addAll(company.getBranches());
            toolbar.setCompanyToolbarShareActions(new ArrayList<>(company.getBranches()));
        }

        // Search only for more than four branches.
        if (branches.size() > 4)
            searchText.addTextChangedListener(new BranchSearchWatcher());
        else searchLayout.setVisibility(View.GONE);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_skiplino_white)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform();
        // The logo is shown as it is (dontTransform), with a placeholder while it loads and the
        // app icon if loading fails.
        Glide.with(this).load(company.getLogo()).apply(options).into(CompanyLogo);

        // Every branch goes to exactly one of the virtual or non-virtual lists; favourites as well.
        for (Branch branch : branches) {
            // A branch counts as virtual only when it has a virtual record that is active.
            if (branch.virtual != null && branch.virtual.active)
                vr_branches.add(branch);
            else
                no_vr_branches.add(branch);
            // isFavorite returns a Boolean that may be null, and null counts as not favourite.
            if (branch.isFavorite() != null && branch.isFavorite())
                FavBranches.add(branch);
        }

        tabLayout.setTabIconTintResource(R.color.ImageTint);
        // Tabs are removed by position. With no virtual branches, tab 0 is removed; otherwise,
        // with no non-virtual branches, tab 1 is removed. When both lists are empty only tab 0 is
        // removed, so the branches tab shows an empty list.
        if (vr_branches.isEmpty()) {
            tabLayout.removeTabAt(0);
        } else if (no_vr_branches.isEmpty()) {
            tabLayout.removeTabAt(1);
            // Search filters only non-virtual branches, and there are none.
            searchLayout.setVisibility(View.GONE);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Clears the colour filter that showTab put on the icon of the tab being left.
                if (tab != null && tab.getIcon() != null) tab.getIcon().setColorFilter(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Shows the first tab directly, because adding the listener does not itself show a tab.
        showTab(tabLayout.getTabAt(0));

        setChannels(company);

        // Reveals the content and hides the loading view, undoing what onCreate set.
        header.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        placeholder.setVisibility(View.VISIBLE);
        findViewById(R.id.loadingView).setVisibility(View.GONE);
        findViewById(R.id.NestedScrollView).setVisibility(View.VISIBLE);

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform();
        Glide.with(this).load(company.getCover()).apply(requestOptions).into(placeholder);
    }

    /**
     * Maps a tab position back to the logical tab (0 virtual, 1 branches, 2 favourites) after
     * removed tabs, colours it and shows its branch list.
     */
    public void showTab(TabLayout.Tab tab) {
        int tab_num = tab.getPosition();
        // Positions shift when a tab has been removed, so they are turned back into logical
        // numbers. With no virtual tab, positions 0 and 1 become 1 and 2. With a virtual tab but
        // only two tabs, meaning the branches tab was removed, position 1 becomes 2, the
        // favourites tab. With all three tabs, positions are used as they are.
        if (vr_branches.isEmpty()) tab_num += 1;
        if (!vr_branches.isEmpty() && tabLayout.getTabCount() < 3 && tab_num == 1) tab_num += 1;

        int color;
        // Each call builds a new fragment over the list for that tab, so showTab also refreshes
        // the screen after the search changes no_vr_branches.
        BranchesFragment fragment;
        if (tab_num == 0) {
            color = ContextCompat.getColor(this, R.color.tab_green);
            fragment = BranchesFragment.newInstance(vr_branches, 2);
        } else if (tab_num == 1) {
            color = ContextCompat.getColor(this, R.color.blue);
            fragment = BranchesFragment.newInstance(no_vr_branches, 1);
        } else {
            color = ContextCompat.getColor(this, R.color.red);
            fragment = BranchesFragment.newInstance(FavBranches, 3);
        }
        tabLayout.setSelectedTabIndicatorColor(color);
        // Unselected tabs keep the normal text colour, and the selected tab uses its own colour.
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.textColor), color);
        if (tab.getIcon() != null)
            tab.getIcon().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.containerLayout, fragment, null);
        // Commits only while the fragment manager is not destroyed; commitAllowingStateLoss lets
        // the swap happen even after the state was saved.
        if (!fragmentManager.isDestroyed())
            transaction.commitAllowingStateLoss();
    }

    /**
     * Call, e-mail and up to three social links; past three, the third slot becomes a "+N" badge
     * that lists every contact.
     */
    public void setChannels(Company company) {
        if (company.getContacts() == null || company.getContacts().isEmpty()) {
            channels.setVisibility(View.GONE);
            return;
        }
        channels.setVisibility(View.VISIBLE);
        // Reset so that slots are assigned from the first one again.
        otherChannelsCounter = 0;

        Company.Channel phoneChannel = isContent(company.getContacts(), "phone");
        // The call button appears only for an active phone channel with a non-empty value. Phone
        // never takes a channel slot and never counts toward the badge.
        if (phoneChannel == null || !phoneChannel.isActive() || phoneChannel.getValue() == null || phoneChannel.getValue().isEmpty()) {
            call_layout.setVisibility(View.GONE);
        } else {
            call_layout.setVisibility(View.VISIBLE);
            // Each tap asks for CALL_PHONE and then confirms the number in a dialog before placing
            // the call; a denied permission does nothing.
            findViewById(R.id.call_company).setOnClickListener(v -> Dexter.withContext(this)
                    .withPermission(Manifest.permission.CALL_PHONE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            Dialogs dialogs = new Dialogs(CompanyActivity.this);
                            dialogs.QuestionDialog("", "Call:" + phoneChannel.getValue(), view -> dialogs.dismissDialog(), view -> {
                                // Errors while starting the call are swallowed, and the dialog
                                // still closes.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + phoneChannel.getValue()));
                                    startActivity(intent);
                                } catch (Exception ignore) {
                                }
                                dialogs.dismissDialog();
                            }, getResources().getString(R.string.ok));
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Goes on to the system prompt without showing an extra explanation.
                            token.continuePermissionRequest();
                        }
                    }).check());
        }

        Company.Channel emailChannel = isContent(company.getContacts(), "email");
        // An active, non-empty e-mail channel takes the first slot and counts as one channel.
        if (emailChannel != null && emailChannel.isActive() && emailChannel.getValue() != null && !emailChannel.getValue().isEmpty()) {
            setChannelSlot(getResources().getDrawable(R.drawable.ic_email), v -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailChannel.getValue()));
                    // The chooser lets the user pick a mail app; if starting it fails, the generic
                    // error dialog is shown.
                    startActivity(Intent.createChooser(intent, "Send Email"));
                } catch (Exception e) {
                    showError();
                }
            });
            otherChannelsCounter++;
        }

        for (Company.Channel channel : company.getContacts()) {
            // Only active channels with a known social name get a slot. Phone, e-mail and unknown
            // names fall to default and are skipped.
            if (!channel.isActive()) continue;
            int icon;
            switch (channel.getName()) {
                case "youtube": icon = R.drawable.ic_youtube; break;
                case "linkedin": icon = R.drawable.ic_linkedin; break;
                case "snapchat": icon = R.drawable.ic_snapchat; break;
                case "instagram": icon = R.drawable.ic_instagram; break;
                case "twitter": icon = R.drawable.ic_twiter; break;
                case "facebook": icon = R.drawable.ic_facebook; break;
                default: continue;
            }
            if (channel.getValue() != null && !channel.getValue().isEmpty()) {
                // The value is used as a full URL and opened in a Custom Tab.
                Uri uriUrl = Uri.parse(channel.getValue()).buildUpon().build();
                setChannelSlot(getResources().getDrawable(icon), v -> {
                    try {
                        new CustomTabsIntent.Builder().build().launchUrl(this, uriUrl);
                    } catch (Exception e) {
                        showError();
                    }
                });
            }
            otherChannelsCounter++;
        }

        otherChannels.setVisibility(otherChannelsCounter > 0 ? View.VISIBLE : View.GONE);

        // Past three channels, the badge replaces the third slot. Example: e-mail plus four social
        // channels give a counter of 5. Slots one and two stay visible, the third is hidden and
        // the badge reads +3, so 2 + 3 = 5.
        if (otherChannelsCounter > 3) {
            more_channel.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_moreChannels)).setText("+" + (otherChannelsCounter - 2));
            third_channel.setVisibility(View.GONE);
            // The badge dialog receives every contact, not only the ones beyond the visible slots.
            more_channel.setOnClickListener(v -> new Dialogs(this).CompanyChannels(company.getContacts()));
        }
    }

    /**
     * Puts a channel into the slot chosen by otherChannelsCounter (0, 1 or 2); later ones are
     * reached through the "+N" badge.
     */
    public void setChannelSlot(Drawable drawable, View.OnClickListener listener) {
        RelativeLayout slot;
        ImageView image;
        // The slot index equals the number of channels placed so far, so callers must increment
        // otherChannelsCounter after each call.
        if (otherChannelsCounter == 0) {
            slot = first_channel;
            image = findViewById(R.id.first_channel_img);
        } else if (otherChannelsCounter == 1) {
            slot = second_channel;
            image = findViewById(R.id.second_channel_img);
        } else if (otherChannelsCounter == 2) {
            slot = third_channel;
            image = findViewById(R.id.third_channel_img);
        } else return;
        slot.setVisibility(View.VISIBLE);
        image.setImageDrawable(drawable);
        slot.setOnClickListener(listener);
    }

    public void showError() {
        new Dialogs(this).ErrorDialog(getResources().getString(R.string.sorry),
                getResources().getString(R.string.Unknown_error_occurred_while_processing_your_request), false);
    }

    /**
     * The first channel named name, or null.
     */
    public final Company.Channel isContent(ArrayList<Company.Channel> contacts, String name) {
        // The name must match exactly, case included, and the first hit wins if a name repeats.
        for (Company.Channel channel : contacts)
            if (channel.getName().equals(name))
                return channel;
        return null;
    }

    /**
     * Filters the non-virtual branches by name (case-insensitive) and shows them on the branches
     * tab; an empty text shows them all again.
     */
    public class BranchSearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // contains("") is true for any name, which is how clearing the text brings every
            // non-virtual branch back.
            String key = s.toString().toLowerCase();
            // The list is rebuilt from branches on each change rather than narrowed, so deleting
            // characters widens the result again.
            no_vr_branches.clear();
            for (Branch branch : branches)
                if ((branch.virtual == null || !branch.virtual.active) && branch.name.toLowerCase().contains(key))
                    no_vr_branches.add(branch);

            // Position of the branches tab: 0 when the virtual tab was removed, otherwise 1. When
            // the branches tab itself was removed, the search box is hidden.
            int branchesTab = vr_branches.isEmpty() ? 0 : 1;
            TabLayout.Tab tab = tabLayout.getTabAt(branchesTab);
            // Selecting another tab goes through onTabSelected, which calls showTab. Reselecting
            // the current tab would not do that, so showTab is called directly in that case.
            if (tabLayout.getSelectedTabPosition() != branchesTab)
                tab.select();
            else
                showTab(tab);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
