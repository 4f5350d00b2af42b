/*
 * Shows one company's page: a header with name, logo and cover image, a tab strip that splits the
 * company's branches into virtual, other and favorite lists, and a row of contact channel buttons.
 * onCreateView finds the views and puts the screen into a loading state. It then calls Initiate
 * with the company held in SingleCompanyMode, once right away when a value exists and again each
 * time that LiveData changes. Initiate rebuilds the branch lists, which are public fields that
 * SearchTextWatcher also reads and rewrites. It then decides which tab to drop, swaps a
 * BranchesFragment into the container, wires the channel buttons and the tab listener, and reveals
 * the content. onResume sends the user back to the splash screen when no company id is set.
 */
package co.lorlevan.skiplino.Activities.Main.Company;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.lorlevan.skiplino.Activities.Company.Tabs.BranchesFragment;
import co.lorlevan.skiplino.Activities.Main.MainActivity;
import co.lorlevan.skiplino.Activities.SplashActivity;
import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.Toolbar;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.Models.Company;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.SingleCompanyMode;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CompanyFragment extends Fragment {

    //Initial Interface
    public MainActivity activity;
    /**
     * Every branch of the current company, refilled on each Initiate; SearchTextWatcher filters
     * from this list.
     */
    public List<Branch> branches = new ArrayList<>();
    public LinearLayout header, searchLayout;
    public TabLayout tabLayout;
    public TextView CompanyName;
    public ImageView CompanyLogo;
    public Toolbar toolbar;
    public EditText searchText;
    /**
     * vr_branches holds branches whose virtual is non-null and active, and no_vr_branches holds
     * all the rest, so each branch lands in exactly one of them. SearchTextWatcher clears and
     * refills no_vr_branches in place.
     */
    public List<Branch> vr_branches = new ArrayList<>(), no_vr_branches = new ArrayList<>();
    public View view;
    /**
     * Branches whose isFavorite is true, shown on the logical third tab with list type 3.
     */
    public List<Branch> FavBranches = new ArrayList<>();

    /**
     * The activity's support FragmentManager, not a child manager; every BranchesFragment swap in
     * this class and in SearchTextWatcher goes through it into R.id.containerLayout.
     */
    public FragmentManager fragmentManager;
    public ImageView placeholder;

    public RelativeLayout channels, first_channel, second_channel, third_channel, more_channel;
    public LinearLayout call_layout, otherChannels;
    /**
     * Number of channel slots claimed so far; setOtherChannels reads it to choose a slot, so the
     * caller must increment it after each call.
     */
    public int otherChannelsCounter = 0;
    public ImageView first_channel_img, second_channel_img, third_channel_img;
    /**
     * Set once a tab has been removed, so a repeated Initiate does not remove a second tab from
     * the same TabLayout; reset only in onCreateView with a freshly inflated one.
     */
    private boolean tabRemoved;
    /**
     * Kept so Initiate can detach the previous listener before adding a new one, which avoids
     * duplicate callbacks on repeated runs.
     */
    private TabLayout.OnTabSelectedListener tabListener;
    private SearchTextWatcher searchTextWatcher;

    /**
     * Needs onCreateView to have run, since it uses view and the widgets found there. It can run
     * many times: the lists are cleared first, and the previous text watcher and tab listener are
     * removed before new ones are added.
     */
    public void Initiate(Company company) {

        toolbar.setCompanyToolbar();
        toolbar.back_btn.setVisibility(View.GONE);

        //set toolbar parallax
        toolbar.setCollapsingToolbarForCompany(view,company.name,view.findViewById(R.id.sub_header));

        //set share company dialog
        toolbar.setCompanyToolbarShareActions(new ArrayList<>(company.getBranches()));

        //clear all lists first
        branches.clear();
        no_vr_branches.clear();
        vr_branches.clear();
        FavBranches.clear();

        //Name
        CompanyName.setText(company.name);

        //Branches
        if (company.getBranches() != null) {

            // When getBranches is null, every list stays empty, so the no-virtual path below runs
            // with an empty regular list.
            branches.addAll(company.getBranches());

            //Search
            searchText.removeTextChangedListener(searchTextWatcher);
            // Search is wired only for more than four branches: 5 branches adds the watcher, 4
            // hides the search row. The old watcher is removed first so reruns never stack two.
            if (company.getBranches().size() > 4)
                searchText.addTextChangedListener(searchTextWatcher = new SearchTextWatcher(this));
            else searchLayout.setVisibility(View.GONE);
        }

        //Logo
        RequestOptions options = new RequestOptions();
        // Logo shows a progress drawable while loading and a fallback icon on error; it is fully
        // disk cached, high priority, with no crossfade and no transformation.
        options = options.placeholder(R.drawable.progress_animation);
        options = options.error(R.drawable.ic_skiplino_white);
        options = options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options = options.priority(Priority.HIGH);
        options = options.dontAnimate();
        options = options.dontTransform();

        Glide.with(this)
                .load(company.getLogo())
                .apply(options).into(CompanyLogo);


        //get fav branches
        if (company.getBranches() != null)
            for (int i = 0; i < company.getBranches().size(); i++) {
                // isFavorite returns a nullable Boolean; checking null first avoids the
                // NullPointerException that unboxing null would throw.
                if (company.getBranches().get(i).isFavorite() != null)
                    if (company.getBranches().get(i).isFavorite())
                        FavBranches.add(company.getBranches().get(i));
            }


        //Branches
        for (int i = 0; i < branches.size(); i++)
            if (branches.get(i).virtual != null)
                if (branches.get(i).virtual.active)
                    vr_branches.add(branches.get(i));

        // Complement of the loop above, covering a null virtual or an inactive one. Example: A
        // (virtual active), B (no virtual), C (virtual inactive) gives vr=[A] and no_vr=[B, C].
        for (int i = 0; i < branches.size(); i++)
            if (branches.get(i).virtual == null)
                no_vr_branches.add(branches.get(i));
            else if (!branches.get(i).virtual.active)
                no_vr_branches.add(branches.get(i));

        tabLayout.setTabIconTintResource(R.color.ImageTint);

        //Introduce VR Tab
        if(vr_branches.isEmpty()){

            //Remove VR Tab
            if (!tabRemoved) tabLayout.removeTabAt(0);
            // With no virtual branches the first tab is removed, so positions shift: the regular
            // list sits at 0 and favorites at 1. The tab listener adds 1 to recover the logical
            // number.
            tabRemoved = true;

            //Set Red Color
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.redAccent));
            // Red marks the regular list as selected, both for the indicator and for the selected
            // text color.
            tabLayout.setTabTextColors(getResources().getColor(R.color.textColor), getResources().getColor(R.color.redAccent));
            int color = ContextCompat.getColor(getContext(), R.color.redAccent);


            // set red color to the icon of selected tab.
            try {

                // Any exception from a missing tab or icon is swallowed so the rest of the setup
                // still runs.
                if (tabLayout.getTabAt(0).getIcon() != null)
                    tabLayout.getTabAt(0).getIcon().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);

            } catch (Exception e) {
            }

            //Work as no Virtual
            new BranchesFragment();
            // Type 1 tags the regular list; the tab listener and SearchTextWatcher use the same
            // tag.
            final BranchesFragment fragment_1 = BranchesFragment.newInstance(no_vr_branches, 1);
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.containerLayout, fragment_1, null);
            // If the manager is already destroyed, the same transaction is retried once 500 ms
            // later on the calling thread's Looper, and only if the activity is neither destroyed
            // nor finishing; otherwise it is dropped.
            if (!fragmentManager.isDestroyed())
                transaction.commitAllowingStateLoss();
            else try {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!getActivity().isDestroyed() && !getActivity().isFinishing()) {
                            transaction.commitAllowingStateLoss();
                        }
                    }
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {

            //Intro NoVR Tab
            if (no_vr_branches.isEmpty()) {

                //Remove NoVR Tab
                if (!tabRemoved) tabLayout.removeTabAt(1);
                // With no regular branches the second tab is removed, so favorites moves to
                // position 1 and the listener maps 1 to 2. Search is hidden because it only
                // filters the regular list.
                tabRemoved = true;
                searchLayout.setVisibility(View.GONE);

                //VR Color
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_green));
                tabLayout.setTabTextColors(getResources().getColor(R.color.textColor), getResources().getColor(R.color.tab_green));
                int color = ContextCompat.getColor(getContext(), R.color.tab_green);


                // set color to the imageview of selected tab.
                tabLayout.getTabAt(0).getIcon().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);


                //Work as VR
                new BranchesFragment();
                // Type 2 tags the virtual list.
                final BranchesFragment fragment_1 = BranchesFragment.newInstance(vr_branches, 2);
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.containerLayout, fragment_1, null);
                if (!fragmentManager.isDestroyed())
                    transaction.commitAllowingStateLoss();
                else try {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getActivity().isDestroyed() && !getActivity().isFinishing()) {
                                transaction.commitAllowingStateLoss();
                            }
                        }
                    }, 500);
                }catch (Exception e) {
                }

            }else {


                //VR Color
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_green));
                // Both lists are non-empty, so all three tabs stay and the virtual tab at position
                // 0 is shown first in green.
                tabLayout.setTabTextColors(getResources().getColor(R.color.textColor), getResources().getColor(R.color.tab_green));
                int color = ContextCompat.getColor(getContext(), R.color.tab_green);


                // set color to the imageview of selected tab.
                tabLayout.getTabAt(0).getIcon().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);


                //Work as VR
                new BranchesFragment();
                final BranchesFragment fragment_1 = BranchesFragment.newInstance(vr_branches, 2);
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.containerLayout, fragment_1, null);

                // Same deferred-commit fallback as the no-virtual case: one retry after 500 ms
                // while the activity is alive.
                if (!fragmentManager.isDestroyed())
                    transaction.commitAllowingStateLoss();
                else try {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getActivity().isDestroyed() && !getActivity().isFinishing()) {
                                transaction.commitAllowingStateLoss();
                            }
                        }
                    }, 500);
                } catch (Exception ignore) {
                }

            }
        }

        //Channels
        //Check contact
        if(company.getContacts() == null || company.getContacts().isEmpty()){
            // With no contacts the whole channel block is hidden and none of the slot views below
            // are touched.
            channels.setVisibility(View.GONE);
        } else{

            //show layout
            channels.setVisibility(View.VISIBLE);

            //get contacts images
            first_channel_img = view.findViewById(R.id.first_channel_img);
            second_channel_img = view.findViewById(R.id.second_channel_img);
            third_channel_img = view.findViewById(R.id.third_channel_img);

            // Reset so a rerun of Initiate starts filling slots from the first one again.
            otherChannelsCounter = 0;

            //call section
            Company.Channel phoneChannel = isContent(company.getContacts(),"phone");

            // The call button is shown only for a phone channel that exists, is active and has a
            // non-empty value.
            if(phoneChannel == null)
                call_layout.setVisibility(View.GONE);
            else if(!phoneChannel.isActive())
                call_layout.setVisibility(View.GONE);
            else if(phoneChannel.getValue() == null || phoneChannel.getValue().isEmpty())
                call_layout.setVisibility(View.GONE);
            else{ //call permission request
                call_layout.setVisibility(View.VISIBLE);
                RelativeLayout call = view.findViewById(R.id.call_company);
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click asks Dexter for CALL_PHONE. When granted, a confirmation
                        // dialog appears, and OK starts ACTION_CALL with a tel: URI; a failing
                        // startActivity is ignored and the dialog is dismissed either way. A
                        // denial does nothing.
                        Dexter.withContext(getContext())
                                .withPermission(Manifest.permission.CALL_PHONE)
                                .withListener(new PermissionListener() {
                                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {


                                        Dialogs dialogs = new Dialogs(getContext());

                                        View.OnClickListener cancelListener = view -> dialogs.dismissDialog();

                                        View.OnClickListener okListener = v -> {

                                            try{
                                                Intent intent = new Intent(Intent.ACTION_CALL);
                                                intent.setData(Uri.parse("tel:" + phoneChannel.getValue()));
                                                startActivity(intent);
                                            } catch (Exception ignore){

                                            }
                                            dialogs.dismissDialog();
                                        };

                                        //Calling
                                        dialogs.QuestionDialog("","Call:" + phoneChannel.getValue(), cancelListener,okListener,getResources().getString(R.string.ok));

                                    }

                                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {

                                    }

                                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                        Log.e("test","3");
                                        // Continues to the system prompt without showing a custom
                                        // rationale.
                                        token.continuePermissionRequest();
                                    }
                                }).check();

                    }
                });
            }

            //email section
            Company.Channel emailChannel = isContent(company.getContacts(),"email");


            // Email takes the first slot and bumps the counter, so social channels start filling
            // from the second slot.
            if(emailChannel != null && emailChannel.isActive() && emailChannel.getValue() != null && !emailChannel.getValue().isEmpty()){ //email request

                first_channel.setVisibility(View.VISIBLE);
                first_channel_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_email));
                otherChannelsCounter ++;
                first_channel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // Builds a mailto: URI and offers an ACTION_SENDTO chooser; any
                            // failure shows the generic error dialog.
                            Uri uriUrl = Uri.parse("mailto:" + emailChannel.getValue()).buildUpon().build();
                            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uriUrl);
                            startActivity(Intent.createChooser(intent, "Send Email"));
                        }catch (Exception e){
                            new Dialogs(getActivity()).ErrorDialog(getResources().getString(R.string.sorry),
                                    getResources().getString(R.string.Unknown_error_occurred_while_processing_your_request),false);
                        }
                    }
                });
            }

            //other channels

            //set counter and total
            for(Company.Channel channel : company.getContacts()){
                // For each active channel with one of the listed names, setOtherChannels fills the
                // slot at the current counter, and the counter is then incremented whether or not
                // a slot was filled. Other names, including phone and email, are ignored here.
                if (channel.isActive()){
                    switch (channel.getName()){
                        case "youtube":
                            setOtherChannels(getResources().getDrawable(R.drawable.ic_youtube),channel.getValue());
                            otherChannelsCounter ++;
                            break;

                        case "linkedin":
                            setOtherChannels(getResources().getDrawable(R.drawable.ic_linkedin),channel.getValue());
                            otherChannelsCounter ++;
                            break;
                        case "snapchat":
                            setOtherChannels(getResources().getDrawable(R.drawable.ic_snapchat),channel.getValue());
                            otherChannelsCounter ++;
                            break;
                        case "instagram":
                            setOtherChannels(getResources().getDrawable(R.drawable.ic_instagram),channel.getValue());
                            otherChannelsCounter ++;
                            break;
                        case "twitter":
                            setOtherChannels(getResources().getDrawable(R.drawable.ic_twiter),channel.getValue());
                            otherChannelsCounter ++;
                            break;
                        case "facebook":
                            setOtherChannels(getResources().getDrawable(R.drawable.ic_facebook),channel.getValue());
                            otherChannelsCounter ++;
                            break;
                    }
                }
            }

            // The row is visible when at least one slot was counted, email included.
            if(otherChannelsCounter > 0)
                otherChannels.setVisibility(View.VISIBLE);
            else otherChannels.setVisibility(View.GONE);

            // Past three channels the third slot is hidden and the more button shows counter minus
            // two, which counts everything after the first two. Example: email plus three socials
            // gives counter 4 and the label "+2"; tapping it lists all contacts in a dialog.
            if(otherChannelsCounter > 3){

                more_channel.setVisibility(View.VISIBLE);

                TextView more_channels = view.findViewById(R.id.tv_moreChannels);
                more_channels.setText("+"+(otherChannelsCounter - 2));

                third_channel.setVisibility(View.GONE);

                more_channel.setOnClickListener(v -> new Dialogs(getActivity()).CompanyChannels(company.getContacts()));
            }

        }

        //Tabs
        if (tabListener != null) tabLayout.removeOnTabSelectedListener(tabListener);
        // The previous listener is detached first, so one selection triggers a single swap.
        tabLayout.addOnTabSelectedListener(tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Maps the on-screen position to a logical tab: 0 virtual, 1 regular, 2 favorites.
                // With no virtual branches, position 1 becomes 2 (favorites). With virtual but no
                // regular branches, position 1 is also lifted to 2.
                int tab_num = tabLayout.getSelectedTabPosition();

                if (vr_branches.isEmpty()) tab_num += 1;

                if (no_vr_branches.isEmpty() && tab_num == 1)
                    tab_num += 1;

                if (tab_num == 0) {

                    // The indicator animates from the strip's solid color to the tab's color over
                    // 250 ms, setting the indicator color on each frame.
                    int colorFrom = tabLayout.getSolidColor();
                    int colorTo = getResources().getColor(R.color.tab_green);
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setDuration(250); // milliseconds
                    colorAnimation.addUpdateListener(animator -> tabLayout.setSelectedTabIndicatorColor((int) animator.getAnimatedValue()));
                    colorAnimation.start();

                    tabLayout.setTabTextColors(getResources().getColor(R.color.textColor), getResources().getColor(R.color.tab_green));
                    int color = ContextCompat.getColor(CompanyFragment.this.getContext(), R.color.tab_green);
                    // Throws NullPointerException if the tab has no icon, before the tint is
                    // applied.
                    Objects.requireNonNull(tab.getIcon());
                    tab.getIcon().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);

                    new BranchesFragment();
                    // Logical tab 0 shows the virtual list (type 2). Unlike the initial setup,
                    // there is no delayed retry here: when the manager is destroyed, the commit is
                    // simply skipped.
                    final BranchesFragment fragment_1 = BranchesFragment.newInstance(vr_branches, 2);
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.containerLayout, fragment_1, null);
                    if (!fragmentManager.isDestroyed())
                        transaction.commitAllowingStateLoss();

                } else if (tab_num == 1) {

                    int colorFrom = tabLayout.getSolidColor();
                    int colorTo = getResources().getColor(R.color.blue);
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setDuration(250); // milliseconds
                    colorAnimation.addUpdateListener(animator -> tabLayout.setSelectedTabIndicatorColor((int) animator.getAnimatedValue()));
                    colorAnimation.start();

                    tabLayout.setTabTextColors(getResources().getColor(R.color.textColor), getResources().getColor(R.color.blue));
                    int color = ContextCompat.getColor(CompanyFragment.this.getContext(), R.color.blue);
                    Objects.requireNonNull(tab.getIcon());
                    tab.getIcon().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);

                    new BranchesFragment();
                    // Logical tab 1 shows the current contents of no_vr_branches, which may still
                    // hold a search result written by SearchTextWatcher.
                    final BranchesFragment fragment_1 = BranchesFragment.newInstance(no_vr_branches, 1);
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.containerLayout, fragment_1, null);
                    if (!fragmentManager.isDestroyed())
                        transaction.commitAllowingStateLoss();

                } else if (tab_num == 2) {

                    int colorFrom = tabLayout.getSolidColor();
                    int colorTo = getResources().getColor(R.color.red);
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setDuration(250); // milliseconds
                    colorAnimation.addUpdateListener(animator -> tabLayout.setSelectedTabIndicatorColor((int) animator.getAnimatedValue()));
                    colorAnimation.start();

                    tabLayout.setTabTextColors(getResources().getColor(R.color.textColor), getResources().getColor(R.color.red));
                    int color = ContextCompat.getColor(CompanyFragment.this.getContext(), R.color.red);
                    Objects.requireNonNull(tab.getIcon());
                    tab.getIcon().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);


                    new BranchesFragment();
                    // Logical tab 2 shows the favorites (type 3) in red.
                    final BranchesFragment fragment_1 = BranchesFragment.newInstance(FavBranches, 3);
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.containerLayout, fragment_1, null);
                    if (!fragmentManager.isDestroyed())
                        transaction.commitAllowingStateLoss();

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Clears the tint so only the selected tab's icon stays colored.
                if (tab != null)
                    if (tab.getIcon() != null) tab.getIcon().setColorFilter(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        // Reverses the loading state set in onCreateView.
        header.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);

        view.findViewById(R.id.content).setVisibility(View.VISIBLE);
        view.findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
        view.findViewById(R.id.loadingView).setVisibility(View.GONE);
        view.findViewById(R.id.NestedScrollView).setVisibility(View.VISIBLE);


        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform();



        // The cover is center-cropped into the placeholder view, with a thumbnail drawable on
        // error.
        Glide.with(getActivity())
                .load(company.getCover())
                .apply(requestOptions).into(placeholder);
    }

    /**
     * Returns the first channel whose name equals name exactly (case-sensitive), or null when none
     * does. contacts must be non-null; the caller in Initiate checks that first.
     */
    public final Company.Channel isContent(ArrayList<Company.Channel> contacts, String name) {

        for(Company.Channel channel : contacts)
            if(channel.getName().equals(name))
                return channel;

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_company, container, false);


        //hide activity toolbar
        activity = (MainActivity) getContext();
        // The host context must be a MainActivity, or the cast throws ClassCastException. The
        // activity's toolbar is hidden because this fragment builds its own Toolbar on the
        // inflated view.
        if(activity.toolbar.toolbar.getVisibility() != View.GONE)
            activity.toolbar.toolbar.setVisibility(View.GONE);


        toolbar = new Toolbar(view, getContext());

        toolbar.setEmptyToolbar(getContext().getResources().getString(R.string.bottom_navigation_home));
        toolbar.back_btn.setVisibility(View.GONE);

        //General
        fragmentManager = getActivity().getSupportFragmentManager();

        //header
        placeholder = view.findViewById(R.id.placeholder);
        header = view.findViewById(R.id.header);
        tabLayout = view.findViewById(R.id.tabLayout);
        // Reset because a freshly inflated TabLayout has all its tabs again.
        tabRemoved = false;

        CompanyName = view.findViewById(R.id.CompanyName);
        TextView NoOfBranches = view.findViewById(R.id.NoOfBranches);
        CompanyLogo = view.findViewById(R.id.CompanyLogo);
        searchText = view.findViewById(R.id.searchText2);
        searchLayout = view.findViewById(R.id.searchLayout);

        //No Content
        TextView no_result_found = view.findViewById(R.id.no_result_found);

        channels = view.findViewById(R.id.channels);
        call_layout = view.findViewById(R.id.call_layout);
        otherChannels = view.findViewById(R.id.otherChannels);
        first_channel = view.findViewById(R.id.first_channel);
        second_channel = view.findViewById(R.id.second_channel);
        third_channel = view.findViewById(R.id.third_channel);
        more_channel = view.findViewById(R.id.more_channel);

        //BottomNavigation
        BottomNavigationView bottomNavigationView = activity.bottomNavigationView;


        //load
        header.setVisibility(View.GONE);
        // Loading state: header, tabs, content and scroll view are hidden and the loading view is
        // shown until Initiate runs.
        tabLayout.setVisibility(View.GONE);

        view.findViewById(R.id.placeholder).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.content).setVisibility(View.GONE);
        view.findViewById(R.id.loadingView).setVisibility(View.VISIBLE);

        view.findViewById(R.id.NestedScrollView).setVisibility(View.GONE);


        //Set data
        if(SingleCompanyMode.Companion.getCompany().getValue() != null){

            //Log View Company
            Analytics.createDataMap();
            // Records a view_company event with id, name and source before the first Initiate.
            Analytics.data.put("company_id",SingleCompanyMode.Companion.getCompany().getValue().id);
            Analytics.data.put("company_name",SingleCompanyMode.Companion.getCompany().getValue().name);
            Analytics.data.put("source","deeplink");
            Analytics.sendEvent(getContext(),"view_company","");

            // Initiate runs immediately here. The observer below can run it again with the same
            // value once the view lifecycle starts, which is why Initiate is built to be rerun.
            Initiate(SingleCompanyMode.Companion.getCompany().getValue());
        }
        // The observer is tied to the fragment's view lifecycle and is removed with the view. The check
        // skips Initiate when the fragment is detached or its manager is destroyed.
        SingleCompanyMode.Companion.getCompany().observe(getViewLifecycleOwner(), company -> {
            if(company != null)
                if(getActivity()!= null && !getFragmentManager().isDestroyed()) {
                    Initiate(company);
                }
        });

        // Theme colors apply only when both a company id and theme colors exist; Color.parseColor
        // throws IllegalArgumentException on a string it cannot parse.
        if(SingleCompanyMode.Companion.getCompanyID() != null && SingleCompanyMode.Companion.getTheme() != null)
            if(SingleCompanyMode.Companion.getTheme().getColors() != null){
                CompanyName.setTextColor(Color.parseColor(SingleCompanyMode.Companion.getTheme().getColors().getPrimaryColor()));


                //color
                ImageView SearchIcon = view.findViewById(R.id.SearchIcon);
                SearchIcon.setColorFilter(Color.parseColor(SingleCompanyMode.Companion.getTheme().getColors().getAccentColor()), PorterDuff.Mode.SRC_ATOP);
            }


        //Fix Main Layout from navigation bar
        bottomNavigationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so it runs once, after the first layout pass
                // when the bar's height is known.
                bottomNavigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int bottomNavHeight = bottomNavigationView.getHeight();
                FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.containerLayout);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
                // The bottom margin in pixels is the bar height plus 200; for example, a bar 150
                // px tall gives a 350 px margin.
                layoutParams.setMargins(0,0,0,bottomNavHeight + 200);
                frameLayout.setLayoutParams(layoutParams);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a company id the splash screen is started with NEW_TASK and CLEAR_TOP; this
        // fragment does not finish its own activity.
        if(SingleCompanyMode.Companion.getCompanyID() == null){
            Intent intent = new Intent(requireContext(),SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Picks a slot from the current counter: 0 is the first, 1 the second, 2 the third; at 3 or
     * more nothing is placed. A null or empty value leaves every slot unchanged. The URI is parsed
     * once, captured by the click listener and opened in a Custom Tab, and a launch failure shows
     * the error dialog.
     */
    public final void setOtherChannels(Drawable drawable, String value) {

        if(value != null)
            if(!value.isEmpty()){

                Uri uriUrl = Uri.parse(value).buildUpon().build();

                int counter = otherChannelsCounter;

                if(counter == 0){

                    first_channel.setVisibility(View.VISIBLE);
                    first_channel_img.setImageDrawable(drawable);
                    first_channel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try{
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                                builder.build().launchUrl(getContext(), uriUrl);
                            }catch (Exception e){
                                new Dialogs(getActivity()).ErrorDialog(getResources().getString(R.string.sorry),
                                        getResources().getString(R.string.Unknown_error_occurred_while_processing_your_request),false);
                            }
                        }
                    });

                }else if(counter == 1){

                    second_channel.setVisibility(View.VISIBLE);
                    second_channel_img.setImageDrawable(drawable);
                    second_channel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try{
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                                builder.build().launchUrl(getContext(), uriUrl);
                            }catch (Exception e){
                                new Dialogs(getActivity()).ErrorDialog(getResources().getString(R.string.sorry),
                                        getResources().getString(R.string.Unknown_error_occurred_while_processing_your_request),false);
                            }

                        }
                    });




                }else if(counter == 2){

                    third_channel.setVisibility(View.VISIBLE);
                    third_channel_img.setImageDrawable(drawable);
                    third_channel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try{
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                                builder.build().launchUrl(getContext(), uriUrl);
                            }catch (Exception e){
                                new Dialogs(getActivity()).ErrorDialog(getResources().getString(R.string.sorry),
                                        getResources().getString(R.string.Unknown_error_occurred_while_processing_your_request),false);
                            }

                        }
                    });

                }
            }
    }
}
