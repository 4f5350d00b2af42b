/*
 * Runs a multi-step booking form as a vertical list of cards, with one card per Step. Each card
 * either opens a nested list (queue, service, transport, appointment, time slot, custom fields or
 * robot check) or shows the final book buttons. Steps are kept in the shared steps list, and every
 * choice goes into the shared bookingData object. The listener classes that onBindViewHolder hands
 * this adapter to react to each choice, while expandTask and collapseTask switch a card between
 * its open list and its one-line summary using one shared color animator. The constructor picks
 * the first step and prepares an after-booking ad, and SubmitStep sends the gathered booking to
 * the server.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.GmsBilling.BillingApi;
import co.lorlevan.skiplino.CodeHelper.LocationService;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Dialogs.VideoAdsDialog;
import co.lorlevan.skiplino.Models.AppVersion;
import co.lorlevan.skiplino.Models.AvailableTime;
import co.lorlevan.skiplino.Models.BookRequest;
import co.lorlevan.skiplino.Models.GroupOfServices;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.util.concurrent.ListenableFuture;
import com.mopub.mobileads.MoPubInterstitial;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The context given to the constructor is cast to BookingActivity in many places, starting in the
 * constructor itself, so it must be that activity; any other Context fails with a
 * ClassCastException there.
 */
public class bookingStepsAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Cards in display order, where a card's index is its adapter position. Each Step's ID decides
     * in onBindViewHolder which nested adapter and listener the card gets.
     */
    public List<Step> steps;
    /**
     * Collects the selections made across the steps: queue, service, transport, time, ticket
     * options and premium flags. SubmitStep reads all of them to build the booking request, and
     * several steps read earlier picks from here while binding.
     */
    public bookingData bookingData;
    public List<AvailableTime> availableTime = new ArrayList<>();
    public String CompanyName = "", BranchName = "", CompanyLogo = "";

    /**
     * Set to true in the constructor when the activity was opened with a ServiceID already given.
     */
    public boolean IsDialogShowed = false;
    public List<GroupOfServices> groupOfServicesList;
    public boolean isTicketPaid = false;
    /**
     * Gets true from allowCameraAndMic only when camera and microphone are both already granted;
     * nothing in this adapter posts false.
     */
    public MutableLiveData<Boolean> permissionlistenr = new MutableLiveData<>();


    /**
     * list must be non-null, because its size and first element are read at once to choose the
     * first step and to check ad exclusions.
     */
    public bookingStepsAdapter(Context context, String CompanyName, String CompanyLogo, String BranchName, List<GroupOfServices> list, RecyclerView recyclerView) {
        this.groupOfServicesList = list;
        this.context = context;
        this.CompanyName = CompanyName;
        this.BranchName = BranchName;
        this.CompanyLogo = CompanyLogo;
        steps = new ArrayList<>();
        bookingData = new bookingData();


        // With two or more groups, the user first picks a queue (step ID 1). With exactly one
        // group, the queue step is skipped, the service step is added directly and that group is
        // preselected as bookingData.selectedQueue. With no groups, steps stays empty and the list
        // shows no cards.
        if (groupOfServicesList.size() > 1) {
            steps.add(new Step(1, "SelectQueueStep", true
                    , context.getResources().getString(R.string.SelectYourQueue)
                    , context.getResources().getString(R.string.QueueSelected)
                    , context.getResources().getColor(R.color.blue)));

        } else if (groupOfServicesList.size() > 0) {

            Step.AddSelectServiceStep(steps, context);
            bookingData.selectedQueue = groupOfServicesList.get(0);

        }


        if (((BookingActivity) context).ServiceID != null) {
            IsDialogShowed = true;
        }
        // Midnight of the current day in the device time zone. For example, building the adapter
        // at 15:42 gives 00:00:00.000 of that same day. This value is passed to the step 7
        // adapter.
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        today = c.getTime();

        // The skippable video ad is used when appVersion is set, the AfterBookingSkippableVideo
        // config exists, and the company of the first service in the first group is not on its
        // exclude list. The checks short-circuit, so each value is tested before it is used. The
        // first group must contain at least one service, or get(0) throws.
        if (!groupOfServicesList.isEmpty() && Constants.appVersion != null && AppVersion.getAds("AfterBookingSkippableVideo", Constants.appVersion) != null && !AppVersion.getAds("AfterBookingSkippableVideo", Constants.appVersion).getExclude().contains(groupOfServicesList.get(0).getServices().get(0).getCompany().id)) {
            // The ad unit IDs are chosen by the language code of the current configuration's
            // locale, so one config can serve different units per language.
            VideoAdsDialog videoAdsDialog = new VideoAdsDialog((BookingActivity) context, AppVersion.getAds("AfterBookingSkippableVideo", Constants.appVersion).getMoPubAdUnitIds(context.getResources().getConfiguration().locale.getLanguage()), new VideoAdsDialog.MoPubtListener() {
                @Override
                public void onVideoDownloadFinish() {
                    Log.e("videoAdd", "onVideoDownloadFinish");
                }

                @Override
                public void onError() {
                    Log.e("videoAdd", "onError");

                    // If the video fails, a full-screen interstitial is tried instead, under the
                    // same config and exclusion rules as the direct path below. It is only created
                    // and loaded here.
                    if (Constants.appVersion != null && AppVersion.getAds("AfterBookingFullScreen", Constants.appVersion) != null && !AppVersion.getAds("AfterBookingFullScreen", Constants.appVersion).getExclude().contains(groupOfServicesList.get(0).getServices().get(0).getCompany().id)) {
                        mInterstitial = new MoPubInterstitial((BookingActivity) context, AppVersion.getAds("AfterBookingFullScreen", Constants.appVersion).getMoPubAdUnitIds(context.getResources().getConfiguration().locale.getLanguage()));
                        mInterstitial.load();
                    }
                }
            });

        } else if (!groupOfServicesList.isEmpty() && Constants.appVersion != null && AppVersion.getAds("AfterBookingFullScreen", Constants.appVersion) != null && !AppVersion.getAds("AfterBookingFullScreen", Constants.appVersion).getExclude().contains(groupOfServicesList.get(0).getServices().get(0).getCompany().id)) {
            // When no usable video config exists, the interstitial is created and loaded right
            // away in the constructor rather than waiting for a video error.
            mInterstitial = new MoPubInterstitial((BookingActivity) context, AppVersion.getAds("AfterBookingFullScreen", Constants.appVersion).getMoPubAdUnitIds(context.getResources().getConfiguration().locale.getLanguage()));
            mInterstitial.load();
        }
    }

    /**
     * Stays null unless an AfterBookingFullScreen config applied, either directly in the
     * constructor or after a video error. This file only loads it.
     */
    public MoPubInterstitial mInterstitial;

    /**
     * Checks the camera and microphone permissions together and, if either is missing, explains
     * the need in an in-app dialog before asking the system. Cancelling any of the dialogs only
     * closes it, so permissionlistenr is then left unchanged.
     */
    public void allowCameraAndMic() {

        int permissionCamera = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        int permissionStore = ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO);
        // One missing permission is enough to start the whole flow, and both permissions are then
        // handled as a pair.
        if (permissionCamera != PackageManager.PERMISSION_GRANTED
                || permissionStore != PackageManager.PERMISSION_GRANTED) {

            Dialogs QuestionDialog = new Dialogs(context);
            QuestionDialog.QuestionDialog(context.getString(R.string.Required_permissions)
                    , context.getString(R.string.Allow_Camera_and_Microphone_permissions)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QuestionDialog.dismissDialog();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QuestionDialog.dismissDialog();
                            // When the system says a rationale should be shown for either
                            // permission, a second dialog offers the app's settings screen instead
                            // of the system prompt.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(((BookingActivity) context),
                                    Manifest.permission.CAMERA)
                                    || ActivityCompat.shouldShowRequestPermissionRationale(((BookingActivity) context),
                                    Manifest.permission.RECORD_AUDIO)) {


                                Dialogs dialogs = new Dialogs(context);
                                dialogs.QuestionDialog(context.getString(R.string.sorry), context.getString(R.string.Allow_Camera_and_Microphone_permissions), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialogs.dismissDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogs.dismissDialog();

                                        // Waits 1000 ms after the dialog is dismissed, then opens
                                        // the app details settings screen. The screen is found
                                        // through a "package" URI built from this app's package
                                        // name.
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                Intent intent = new Intent();
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package",
                                                        ((BookingActivity) context).getPackageName(), null);
                                                intent.setData(uri);
                                                context.startActivity(intent);
                                            }
                                        }, 1000);


                                    }
                                }, context.getString(R.string.goToSettings));


                            } else {
                                // Otherwise the system prompt asks for both permissions at once.
                                // Android delivers the answer to the activity's
                                // onRequestPermissionsResult with request code 24323, so that
                                // handler must check the same number.
                                ActivityCompat.requestPermissions(((BookingActivity) context),
                                        new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.RECORD_AUDIO}, 24323);
                            }
                        }
                    },
                    context.getString(R.string.ok));

        } else {
            // Both permissions are already granted, so observers are told at once.
            // LiveData.setValue only works on the main thread, so this method must be called from
            // it.
            permissionlistenr.setValue(true);

        }
    }

    /**
     * Every step uses the same cell layout. What the cell shows depends on the step's ID, which
     * onBindViewHolder applies.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_booking_step, parent, false);
        return new bookingStepsHolders(view);
    }

    /**
     * Shared by all cells. Starting an expand or collapse first ends any animation still running,
     * so only one line color animation runs at a time, and an ended one jumps to its final color.
     */
    public ValueAnimator valueAnimator;

    /**
     * Binding first sets the open or closed state of the step at position. Then the step's ID
     * picks the nested adapter and the listener that moves the flow forward. A new nested adapter
     * is built on every bind from the current steps and bookingData.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {


        final bookingStepsHolders holders = ((bookingStepsHolders) viewHolder);

        ((bookingStepsHolders) viewHolder).recyclerView.invalidateItemDecorations();
        // A step that is not yet passed slides in from the left and opens. A passed step closes
        // with the tick shown. The flag is read twice without changing, so exactly one of the two
        // runs.
        if (!steps.get(position).isPass) {
            ((bookingStepsHolders) viewHolder).itemView.startAnimation(
                    AnimationUtils.loadAnimation(context, R.anim.push_left_in));
            expandTask(steps, (bookingStepsHolders) viewHolder, position);

        }

        if (steps.get(position).isPass) {
            collapseTask(steps, (bookingStepsHolders) viewHolder, position, true);

        }


        // ID 99 is the final action card. Its step card is hidden, and only the premium or the
        // normal book button is shown, depending on bookingData.isPremium. The holder is kept out
        // of recycling, so the button listener set here stays with this card.
        if (steps.get(position).ID == 99) {

            ((bookingStepsHolders) viewHolder).setIsRecyclable(false);

            // Only the button that matches isPremium is made visible here. The other keeps
            // whatever visibility the layout or an earlier bind gave it.
            if (bookingData.isPremium) {
                ((bookingStepsHolders) viewHolder).btn_book_premium.setVisibility(View.VISIBLE);

                ((bookingStepsHolders) viewHolder).btn_book_premium.setOnClickListener(new PremiumBookClickListener(this, holders, position));
            } else {
                ((bookingStepsHolders) viewHolder).btn_book.setVisibility(View.VISIBLE);

                ((bookingStepsHolders) viewHolder).btn_book.setOnClickListener(new BookClickListener(this, holders, position));
            }
            ((bookingStepsHolders) viewHolder).stepCard.setVisibility(View.GONE);

            // Every bind of this card replaces the global billing listener with one tied to this
            // holder and position. When billingApi is null, no listener is attached.
            if (Constants.billingApi != null) {
                Constants.billingApi.setAPIListener(new PremiumBillingListener(this, holders, position));
            }

        } else {
            ((bookingStepsHolders) viewHolder).SelectedType.setText(steps.get(position).StepSelectedString);
            ((bookingStepsHolders) viewHolder).tx_step_q.setText(steps.get(position).StepQuestionString);


            ((bookingStepsHolders) viewHolder).ll_parent.setOnClickListener(new StepExpandCollapseClickListener(this, holders, position));


            ((bookingStepsHolders) viewHolder).line.setOnClickListener(new StepExpandCollapseClickListener(this, position, holders));

            ((bookingStepsHolders) viewHolder).tx_step.setText(context.getResources().getString(R.string.stepXofN
                    , String.valueOf(position)
                    , "N"));
            ((bookingStepsHolders) viewHolder).tx_step.setVisibility(View.GONE);

            // ID 1 offers the queue groups. The activity's QueueID, which may be null, is passed
            // to the nested adapter along with steps and this position.
            if (steps.get(position).ID == 1) {

                String QueueID = ((BookingActivity) context).QueueID;
                ((bookingStepsHolders) viewHolder).recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // The divider is added only when none is attached. The holder's inner RecyclerView
                // keeps its decorations across rebinds, so adding one each time would stack
                // dividers.
                if (((bookingStepsHolders) viewHolder).recyclerView.getItemDecorationCount() == 0) {
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, RecyclerView.VERTICAL);
                    dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.rv_divider));
                    ((bookingStepsHolders) viewHolder).recyclerView.addItemDecoration(dividerItemDecoration);
                }


                SelectQueueStepAdapter SelectQueueStepAdapter = new SelectQueueStepAdapter(context, groupOfServicesList, steps, position, QueueID);
                SelectQueueStepAdapter.finishListener = new QueuePickListener(this, position, holders);
                ((bookingStepsHolders) viewHolder).recyclerView.setAdapter(SelectQueueStepAdapter);


            } else if (steps.get(position).ID == 2) {

                // ID 2 offers the services of the chosen queue. The activity's ServiceID is passed
                // along, and that same value set IsDialogShowed in the constructor.
                String ServiceID = ((BookingActivity) context).ServiceID;
                ((bookingStepsHolders) viewHolder).recyclerView.setLayoutManager(new LinearLayoutManager(context));
                if (((bookingStepsHolders) viewHolder).recyclerView.getItemDecorationCount() == 0) {
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, RecyclerView.VERTICAL);
                    dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.rv_divider));
                    ((bookingStepsHolders) viewHolder).recyclerView.addItemDecoration(dividerItemDecoration);
                }


                // bookingData.selectedQueue must be set before an ID 2 card is bound. When there
                // is a single group, the constructor sets it; otherwise getServices() is called on
                // null.
                SelectServiceStepAdapter ServiceStepAdapter = new SelectServiceStepAdapter(context, bookingData.selectedQueue.getServices(), steps, position, ServiceID);
                ServiceStepAdapter.finishListener = new ServicePickListener(this, position, holders, ServiceStepAdapter);
                ((bookingStepsHolders) viewHolder).recyclerView.setAdapter(ServiceStepAdapter);


            } else if (steps.get(position).ID == 3) {

                ((bookingStepsHolders) viewHolder).recyclerView.setLayoutManager(new LinearLayoutManager(context));
                if (((bookingStepsHolders) viewHolder).recyclerView.getItemDecorationCount() == 0) {
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, RecyclerView.VERTICAL);
                    dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.rv_divider));
                    ((bookingStepsHolders) viewHolder).recyclerView.addItemDecoration(dividerItemDecoration);
                }

                // Every TransportType constant is offered, in declaration order.
                List<Ticket.TransportType> transportTypes = Arrays.asList(Ticket.TransportType.values());

                SelectTransportStepAdapter TransportStepAdapter = new SelectTransportStepAdapter(context, transportTypes, steps, position);
                TransportStepAdapter.finishListener = new TransportPickListener(this, holders, transportTypes, position);
                ((bookingStepsHolders) viewHolder).recyclerView.setAdapter(TransportStepAdapter);


            } else if (steps.get(position).ID == 4) {

                ((bookingStepsHolders) viewHolder).recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // The queue and service are looked up by the option indices stored in the queue
                // and service steps, not from bookingData. Both indices must be valid for
                // groupOfServicesList, and the chosen service must have booking options.
                SelectAppointmentStepAdapter AppointmentStepAdapter = new SelectAppointmentStepAdapter(context,
                        groupOfServicesList.get(Step.getQueueQSelectedOption(steps)).getServices().get(Step.getServiceStep(steps).SelectedOption).getBookingOptions().appointment,
                        groupOfServicesList.get(Step.getQueueQSelectedOption(steps)).getServices().get(Step.getServiceStep(steps).SelectedOption).getTimingGroup(), steps, position);
                AppointmentStepAdapter.finishListener = new AppointmentDatePickListener(this, holders, position);
                ((bookingStepsHolders) viewHolder).recyclerView.setAdapter(AppointmentStepAdapter);


            } else if (steps.get(position).ID == 5) {

                // bookingData.selectedService must already be set, because its id is read before
                // any check. The card is then drawn closed with no tick while its content is
                // decided.
                final String serviceID = bookingData.selectedService.id;
                collapseTask(steps, holders, position, false);

                // the available times are only loaded while this is the last step
                if (steps.get(steps.size() - 1).ID == 5) {
                    ((bookingStepsHolders) viewHolder).recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    if (((bookingStepsHolders) viewHolder).recyclerView.getItemDecorationCount() == 0) {
                        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, RecyclerView.VERTICAL);
                        dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.rv_divider));
                        ((bookingStepsHolders) viewHolder).recyclerView.addItemDecoration(dividerItemDecoration);
                    }

                    // A spinner takes the place of the summary text while the times are fetched.
                    holders.loadingDataBar.setVisibility(View.VISIBLE);
                    holders.parentTextLayout.setVisibility(View.GONE);
                    // Finds the first ID 5 step to color the spinner. Because this branch runs
                    // only when the last step has ID 5, the loop always finds one.
                    Step availableTimeStep = null;
                    if (steps != null) {
                        for (int i = 0; i < steps.size(); i++) {
                            if (steps.get(i).ID == 5) {
                                availableTimeStep = steps.get(i);
                                break;
                            }
                        }
                    }
                    // The summary row is disabled, so the card cannot be toggled by tapping it
                    // while the request is pending.
                    holders.loadingDataBar.setIndeterminateTintList(ColorStateList.valueOf(availableTimeStep.StepColor));
                    ((bookingStepsHolders) viewHolder).ll_parent.setEnabled(false);
                    ((bookingStepsHolders) viewHolder).ll_parent.setFocusable(false);
                    ((bookingStepsHolders) viewHolder).ll_parent.setClickable(false);

                    // The date stays null when there is no appointment step or no date was picked.
                    // Otherwise the chosen instant is formatted as yyyy-MM-dd in UTC, so a local
                    // midnight in a zone ahead of UTC gives the previous calendar day.
                    String date = null;
                    if (Step.getAppointmentStep(steps) != null && Step.getAppointmentStep(steps).getSelectedDate() != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        date = sdf.format(Step.getAppointmentStep(steps).getSelectedDate().getTime());
                    }
                    // When the service has active virtual booking, the transport choice is
                    // replaced with NOT_AVAILABLE before the request is built.
                    if (bookingData.selectedService.getBookingOptions() != null && bookingData.selectedService.getBookingOptions().virtual != null && bookingData.selectedService.getBookingOptions().virtual.active) {
                        bookingData.SelectedTransportType = Ticket.TransportType.NOT_AVAILABLE;
                    }
                    SkiplinoCustomerApi skiplinoApi = ServiceGenerator.createService(SkiplinoCustomerApi.class);
                    // Sends the service id, the last known user location, the optional date and
                    // the transport name. LocationService.userLocation and
                    // bookingData.SelectedTransportType must both be non-null at this point.
                    Call<RestResponse<List<AvailableTime>>> callAround = skiplinoApi.getServiceAvailableTime(serviceID, LocationService.userLocation.lat, LocationService.userLocation.lng, date,
                            bookingData.SelectedTransportType.toString());

                    // The reply is handled asynchronously by AvailableTimesCallback, which
                    // receives this holder and position to update this card.
                    callAround.enqueue(new AvailableTimesCallback(this, context, holders, position));


                } else {
                    ((bookingStepsHolders) viewHolder).parentTextLayout.setVisibility(View.VISIBLE);
                    // When the time step is not last, no request is made. The card just shows its
                    // summary, with the tick if the step was passed.
                    if (steps.get(position).isPass) {
                        ((bookingStepsHolders) viewHolder).img_tick.setVisibility(View.VISIBLE);
                    }
                }


            } else if (steps.get(position).ID == 6) {

                // The custom fields card cannot be toggled by tapping its colored line.
                holders.line.setEnabled(false);
                holders.line.setFocusable(false);
                holders.line.setClickable(false);
                ((bookingStepsHolders) viewHolder).recyclerView.setLayoutManager(new LinearLayoutManager(context));
                ((bookingStepsHolders) viewHolder).recyclerView.setItemViewCacheSize(99);


                // Removes the first decoration, such as a divider added when this recycled holder
                // was bound to another step ID, so the custom field rows are drawn without it.
                if (((bookingStepsHolders) viewHolder).recyclerView.getItemDecorationCount() > 0) {
                    ((bookingStepsHolders) viewHolder).recyclerView.removeItemDecorationAt(0);
                }
                // This nested adapter gets bookingData and the inner RecyclerView directly, along
                // with steps and this position.
                CustomFieldAdapter CustomFieldAdapter = new CustomFieldAdapter(context, bookingData, steps, position, ((bookingStepsHolders) viewHolder).recyclerView);
                CustomFieldAdapter.finishListener = new CustomFieldsFinishListener(this, holders, position, CustomFieldAdapter);
                ((bookingStepsHolders) viewHolder).recyclerView.setAdapter(CustomFieldAdapter);


            } else if (steps.get(position).ID == 7) {

                ((bookingStepsHolders) viewHolder).recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // Looks up the queue and service by the stored option indices, in the same way as
                // ID 4, and also passes bookingData and today as the starting day.
                SelectAllInOneAppointmentStepAdapter SelectAllInOneAppointmentStepAdapter = new SelectAllInOneAppointmentStepAdapter(context, bookingData,
                        groupOfServicesList.get(Step.getQueueQSelectedOption(steps)).getServices().get(Step.getServiceStep(steps).SelectedOption).getBookingOptions().appointment,
                        groupOfServicesList.get(Step.getQueueQSelectedOption(steps)).getServices().get(Step.getServiceStep(steps).SelectedOption).getTimingGroup(), steps, position, today);
                SelectAllInOneAppointmentStepAdapter.finishListener = new AppointmentSlotPickListener(this, holders, position);
                ((bookingStepsHolders) viewHolder).recyclerView.setAdapter(SelectAllInOneAppointmentStepAdapter);


            } else if (steps.get(position).ID == 98) {

                ((bookingStepsHolders) viewHolder).recyclerView.setLayoutManager(new LinearLayoutManager(context));

                // ID 98 hosts the robot check, and NotRobotVerifiedListener receives its result.
                VerifyNotRobotStepAdapter VerifyNotRobotStepAdapter = new VerifyNotRobotStepAdapter(context, steps, position);
                VerifyNotRobotStepAdapter.finishListener = new NotRobotVerifiedListener(this, position, holders);
                ((bookingStepsHolders) viewHolder).recyclerView.setAdapter(VerifyNotRobotStepAdapter);

            }
        }



    }

    /**
     * One card per step, including the final ID 99 card when it is present.
     */
    @Override
    public int getItemCount() {
        return steps.size();
    }

    /**
     * Builds the booking request only from bookingData, so selectedQueue and selectedService must
     * be non-null. The call is queued and runs asynchronously; BookTicketCallback receives the
     * request, the holder and the position.
     */
    void SubmitStep(bookingStepsHolders holders, int position) {
        BookRequest request = new BookRequest(bookingData.selectedQueue.id, bookingData.selectedService.id,
                bookingData.SelectedTransportType, bookingData.selectedTime, bookingData.ticketOptions,
                bookingData.isPremium, bookingData.isPremiumTicket);
        // Logs the request before it is sent.
        request.printLOG();
        ServiceGenerator.createService(SkiplinoCustomerApi.class).bookTicket(request)
                .enqueue(new BookTicketCallback(this, context, request, holders, position));
    }


    /**
     * Opens a card into its nested list. The keyboard is hidden only when the card being reopened
     * is already passed, so a card that is opening for the first time keeps any focused field.
     */
    public void expandTask(List<Step> steps, bookingStepsHolders viewHolder, int position) {


        if (((BookingActivity) context).edittext != null && steps.get((position)).isPass) {
            ((BookingActivity) context).edittext.clearFocus();
            ((BookingActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            OtherUtilises.hideSoftKeyboard(((BookingActivity) context));
        }
        // beginDelayedTransition must run before the visibility and height changes, so
        // ChangeBounds animates them over 300 ms. Done afterwards, the changes would apply at
        // once.
        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(300);
        TransitionManager.beginDelayedTransition(viewHolder.stepCard, transition);

        viewHolder.recyclerView.setVisibility(View.VISIBLE);
        viewHolder.ll_parent.setVisibility(View.GONE);

        // While the card is open, the colored line wraps its content; collapseTask sets it back to
        // a fixed 10.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.line.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        int colorFrom = ContextCompat.getColor(context, R.color.light_gry);
        int colorTo = (steps.get((position)).StepColor);
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.end();
        }
        // An opening card fades its line from the step color to light gray over 600 ms. Closing
        // does the reverse, so a closed card ends with the step's color.
        valueAnimator = ValueAnimator.ofArgb(colorTo, colorFrom);

        valueAnimator.setDuration(600); // milliseconds
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {


                viewHolder.line.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        valueAnimator.start();


    }

    /**
     * Closes a card into its summary row. Unlike expandTask, it always hides the keyboard when the
     * activity has an edittext, and isPass decides whether the tick is shown.
     */
    public void collapseTask(List<Step> steps, bookingStepsHolders viewHolder, int position, boolean isPass) {
        if (((BookingActivity) context).edittext != null) {
            ((BookingActivity) context).edittext.clearFocus();
            ((BookingActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            OtherUtilises.hideSoftKeyboard(((BookingActivity) context));
        }


        if (isPass) {
            viewHolder.img_tick.setVisibility(View.VISIBLE);
        } else {
            viewHolder.img_tick.setVisibility(View.GONE);
        }

        // As in expandTask, the transition starts before the list is hidden, so the card shrinks
        // smoothly.
        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(300);
        TransitionManager.beginDelayedTransition(viewHolder.stepCard, transition);

        viewHolder.recyclerView.setVisibility(View.GONE);
        viewHolder.ll_parent.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams lpline = (LinearLayout.LayoutParams) viewHolder.line.getLayoutParams();
        // Layout param heights are in pixels, so the closed line is 10 pixels tall whatever the
        // screen density.
        lpline.height = 10;
        int colorFrom = ContextCompat.getColor(context, R.color.light_gry);
        int colorTo = (steps.get((position)).StepColor);

        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.end();
        }

        // Goes from light gray to the step's color, the reverse of expandTask.
        valueAnimator = ValueAnimator.ofArgb(colorFrom, colorTo);
        valueAnimator.setDuration(600); // milliseconds
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                viewHolder.line.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        valueAnimator.start();
    }

    /**
     * Midnight on the day the adapter was built. It is not refreshed later, so an adapter still
     * alive after midnight keeps the earlier day.
     */
    public Date today;

    /**
     * Holds the views of one cell_booking_step card, each looked up once by id when the holder is
     * created.
     */
    public class bookingStepsHolders extends RecyclerView.ViewHolder {

        public ImageView img_tick;
        public RecyclerView recyclerView;
        public Button btn_book, btn_book_premium;
        public LinearLayout ll_parent, stepCard, parentTextLayout, line;
        public TextView SelectedType, selectedOp, tx_step_q, tx_step;

        /**
         * loadingDataBar is the spinner shown while an ID 5 card loads available times.
         */
        public ProgressBar loading, loadingDataBar;

        public bookingStepsHolders(View itemView) {
            super(itemView);

            btn_book = itemView.findViewById(R.id.btn_book);
            btn_book_premium = itemView.findViewById(R.id.btn_book_premium);
            stepCard = itemView.findViewById(R.id.stepCard);
            loading = itemView.findViewById(R.id.loading);
            loadingDataBar = itemView.findViewById(R.id.loadingDataBar);
            img_tick = itemView.findViewById(R.id.img_tick);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            SelectedType = itemView.findViewById(R.id.SelectedType);
            selectedOp = itemView.findViewById(R.id.selectedOp);
            tx_step_q = itemView.findViewById(R.id.tx_step_q);
            tx_step = itemView.findViewById(R.id.tx_step);
            ll_parent = itemView.findViewById(R.id.ll_parent);
            parentTextLayout = itemView.findViewById(R.id.parentTextLayout);
            line = itemView.findViewById(R.id.line);


        }
    }

}
