/*
 * Shows the times a ticket can be moved to and applies the user's choice. onCreateView rebuilds
 * the ticket from its JSON argument. If the ticket allows time changes, it preloads a full-screen
 * ad, asks the server for open slots and lists them through SelectTimeAdapter. Picking a slot
 * opens a confirmation dialog, and confirming sends the update request. A successful update may
 * show the ad, writes the returned ticket into ActiveTicketList and restarts TicketActivity in a
 * cleared task. The fragment casts its context to TicketActivity in several places, so it must be
 * hosted by that activity.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.LocationService;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.AvailableTime;
import co.lorlevan.skiplino.Models.Customer;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.ActiveTicketList;

import com.mopub.mobileads.MoPubErrorCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Every piece of work runs inside onCreateView and the network callbacks it starts. The public
 * fields are the state those callbacks share once the method has returned.
 */
public class TimeTicketFragment extends Fragment {


    /**
     * These views are looked up in onCreateView. They are later shown and hidden by the callbacks,
     * which only touch them after checking that the activity is still alive.
     */
    public RecyclerView recyclerView;
    /**
     * Starts as an empty list and is replaced with the server's list when a non-empty 200 response
     * arrives. The adapter receives this same list reference.
     */
    public List<AvailableTime> availableTime = new ArrayList<>();
    public ProgressBar ProgressBar;
    /**
     * Decoded from the "Ticket" argument each time the view is created. It is replaced by the
     * server's copy right before the activity is restarted.
     */
    public Ticket ticket;
    public TextView TicketTimeText;
      /**
       * Created only when ad settings exist for "AfterUpdatingTicketFullScreen" and the ticket's
       * company is not on their exclude list. Otherwise it stays null, and the show logic checks
       * for null before using it.
       */
      public com.mopub.mobileads.MoPubInterstitial mInterstitial;


    /**
     * The framework recreates fragments through this no-arg constructor. That is why the ticket
     * travels in the arguments bundle rather than in a constructor parameter.
     */
    public TimeTicketFragment() {
        // Required empty public constructor

    }


    /**
     * Stores the ticket as a Gson JSON string under the key "Ticket", which onCreateView reads
     * back, so the two keys must match. A null ticket becomes the JSON text "null", which decodes
     * back to null, and the view then stays empty.
     */
    public static TimeTicketFragment newInstance(Ticket ticket) {
        TimeTicketFragment fragment = new TimeTicketFragment();

        Bundle args = new Bundle();
        args.putString("Ticket", Constants.gson.toJson(ticket));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nothing is set up here; all state is built when the view is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * The ticket is decoded before anything else because every later branch depends on it. The
     * inflated view is returned in every case, even when no ticket could be read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ticket_time, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        ProgressBar = view.findViewById(R.id.ProgressBar);
        TicketTimeText = view.findViewById(R.id.TicketTimeText);
        // Reading the arguments here restores the ticket each time the view is recreated, for
        // example after a configuration change.
        if (getArguments() != null) {
            String ticketJson = getArguments().getString("Ticket");
            ticket = Constants.gson.fromJson(ticketJson, Ticket.class);
        }
        if (ticket != null) {
            // Only tickets whose time-change rule allows it load slots; the other branch just
            // reveals the layout and moves on to payment.
            if (ticket.getTimeChanges().isAllowed()) {
                // The ad entry is looked up three times in this one condition: the app version
                // must exist, the ad entry must exist, and the ticket's company id must not be in
                // its exclude list.
                if (Constants.appVersion != null && Constants.appVersion.getAds("AfterUpdatingTicketFullScreen", Constants.appVersion) != null && !Constants.appVersion.getAds("AfterUpdatingTicketFullScreen", Constants.appVersion).getExclude().contains(ticket.getCompany().id)) {
                    try {
                        // The ad unit id is chosen by the device locale's language code. The ad is
                        // loaded now so that it can be ready once the update succeeds later. Any
                        // exception is only logged, so slot loading carries on without an ad.
                        mInterstitial = new com.mopub.mobileads.MoPubInterstitial((TicketActivity) requireContext(), Constants.appVersion.getAds("AfterUpdatingTicketFullScreen", Constants.appVersion).getMoPubAdUnitIds(requireContext().getResources().getConfiguration().locale.getLanguage()));
                        mInterstitial.load();


                    } catch (Exception e) {
                        Log.e("mInterstitial", e.getMessage());
                    }
                }
                // A vertical list with the rv_divider drawable placed between rows.
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                itemDecorator.setDrawable(getContext().getResources().getDrawable(R.drawable.rv_divider));
                recyclerView.addItemDecoration(itemDecorator);

                // The spinner stays visible until the request callback's onFinish hides it.
                ProgressBar.setVisibility(View.VISIBLE);
                // For non-appointment tickets this stays null, so the slot request is sent without
                // a date.
                String time = null;
                if (ticket.isAppointment() != null && ticket.isAppointment() && ticket.getTime() != null) {
                    // The format keeps only the calendar date. The time zone set below decides
                    // which day that is: an instant at 23:30 UTC formats as the next day in a zone
                    // two hours ahead.
                    SimpleDateFormat TimeSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    try {
                        // Every link in the chain from ticket to time-zone code is checked. If any
                        // link is missing, UTC is used. An unrecognised code is not caught here,
                        // because TimeZone.getTimeZone returns GMT for an ID it does not know.
                        if (ticket != null && ticket.getService() != null && ticket.getService().getTimingGroup() != null && ticket.getService().getTimingGroup().getTimeZone() != null && ticket.getService().getTimingGroup().getTimeZone().getCode() != null) {

                            TimeSDF.setTimeZone(TimeZone.getTimeZone(ticket.getService().getTimingGroup().getTimeZone().getCode()));
                        } else {
                            TimeSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }
                    } catch (Exception e) {
                        TimeSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }

                    // The formatted day becomes the time parameter of the slot request.
                    time = DateUtils.formatDate(ticket.getTime(), TimeSDF);
                }

                // The request carries the ticket, company and service ids, the user's last known
                // coordinates from LocationService, the optional date and the ticket's transport
                // type. LocationService.userLocation must already be set before this point.
                SkiplinoCustomerApi skiplinoCustomerApi = ServiceGenerator.createService(SkiplinoCustomerApi.class);
                Call<RestResponse<List<AvailableTime>>> restResponse = skiplinoCustomerApi.getServiceAvailableTimeForTicket(ticket.getId(), ticket.getCompany().id, ticket.getService().id, LocationService.userLocation.lat, LocationService.userLocation.lng, time, ticket.getTransportType().toString());
                restResponse.enqueue(new AuthCallBack<RestResponse<List<AvailableTime>>>(getContext()) {
                    @Override
                    public void onFailure(Throwable t, Call<RestResponse<List<AvailableTime>>> call) {
                        // The parent callback handles the failure first; this override then adds
                        // the user-facing dialog.
                        super.onFailure(t, call);
                        // The response can arrive after the screen has closed. Each callback
                        // therefore checks that the context exists and the activity is neither
                        // finishing nor destroyed before touching views or dialogs.
                        if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                            new Dialogs(getContext()).ErrorDialog(getContext().getString(R.string.sorry), getContext().getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), false);

                            // Besides the dialog, the failure is recorded as a non-crash report
                            // that includes the request description.
                            OtherUtilises.nonCrashException(getContext(), new Exception("No network available, please check your WiFi or Data connection"), getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), call.request().toString());
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Hiding the spinner and calling showLayout here lets the host activity
                        // reveal its content once the callback finishes, whichever branch ran.
                        if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                            ProgressBar.setVisibility(View.GONE);
                            ((TicketActivity) getContext()).showLayout();
                        }
                    }

                    @Override
                    public void onResponse(Response<RestResponse<List<AvailableTime>>> response, Call<RestResponse<List<AvailableTime>>> call) {
                        if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                            // Slots are shown only for status 200 with a non-empty body holding at
                            // least one slot. A 200 response with an empty list falls into the "no
                            // available times" branch below.
                            if (checkStatusCode(200) && !isEmptyResponse() && getBody().getData().size() > 0) {
                                availableTime = getBody().getData();
                                if (getContext() != null && getContext().getResources() != null) {

                                    SelectTimeAdapter selectTimeAdapter;
                                    // isAppointment returns a Boolean that may be null, and null
                                    // is treated as not an appointment. The same flag goes to both
                                    // AvailableTime.toArray and the adapter, so the labels and the
                                    // rows use the same mode.
                                    if (ticket.isAppointment() != null && ticket.isAppointment()) {
                                        selectTimeAdapter = new SelectTimeAdapter(getContext(), availableTime, AvailableTime.toArray(availableTime, true, getContext()), true);
                                    } else {
                                        selectTimeAdapter = new SelectTimeAdapter(getContext(), availableTime, AvailableTime.toArray(availableTime, false, getContext()), false);
                                    }
                                    recyclerView.setVisibility(View.VISIBLE);
                                    recyclerView.setAdapter(selectTimeAdapter);
                                    // The listener is set after the adapter is attached. It
                                    // receives the row position, the displayed time text and the
                                    // chosen AvailableTime.
                                    selectTimeAdapter.finishListener = new SelectTimeAdapter.FinishListener() {
                                        @Override
                                        public void onFinish(int position, String time, AvailableTime at) {
                                            if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                                final Dialogs QuestionDialog = new Dialogs(
                                                        getContext());
                                                // The confirmation text is formatted with the chosen
                                                // time. The first listener only closes the dialog;
                                                // the second one, labelled UpdateTime, performs the
                                                // update.
                                                QuestionDialog.QuestionDialog(getString(R.string.update_ticket), getString(R.string.update_ticket_confirm, time), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        QuestionDialog.dismissDialog();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        QuestionDialog.dismissDialog();
                                                        // The checks are repeated because the dialog can be
                                                        // answered long after it opened. The slot's time is
                                                        // required, since it is the value sent to the
                                                        // server; if any check fails, a toast is shown
                                                        // instead.
                                                        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && ticket != null && ticket.getId() != null && ticket.getCompany() != null && ticket.getCompany().id != null && at.getTime() != null) {
                                                            // The list is hidden while the update is in flight,
                                                            // so another slot cannot be picked during it.
                                                            ProgressBar.setVisibility(View.VISIBLE);
                                                            recyclerView.setVisibility(View.GONE);
                                                            SkiplinoCustomerApi skiplinoCustomerApi = ServiceGenerator.createService(SkiplinoCustomerApi.class);
                                                            // The update sends the ticket id, the user's
                                                            // coordinates, the company id and the chosen slot
                                                            // time. The server answers with a list of tickets.
                                                            Call<RestResponse<List<Ticket>>> restResponse = skiplinoCustomerApi.updateTicketTime(ticket.getId(), LocationService.userLocation.lng, LocationService.userLocation.lat, ticket.getCompany().id, at.getTime());
                                                            restResponse.enqueue(new AuthCallBack<RestResponse<List<Ticket>>>() {
                                                                @Override
                                                                public void onFailure(Throwable t, Call<RestResponse<List<Ticket>>> call) {
                                                                    // A transport failure is reported and shown as a
                                                                    // network error dialog. Hiding the spinner is left
                                                                    // to onFinish.
                                                                    if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                                                        OtherUtilises.nonCrashException(getContext(), new Exception("No network available, please check your WiFi or Data connection"), getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), call.request().toString());
                                                                        new Dialogs(getActivity()).ErrorDialog(getString(R.string.sorry), getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), false);
                                                                    }

                                                                }

                                                                @Override
                                                                public void onFinish() {
                                                                    // Only the spinner is hidden here. Showing the list
                                                                    // again is handled by the non-200 branch below.
                                                                    if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                                                        ProgressBar.setVisibility(View.GONE);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onResponse(Response<RestResponse<List<Ticket>>> response, Call<RestResponse<List<Ticket>>> call) {
                                                                    // A non-200 status takes the else branch, which
                                                                    // shows the server's message from the body.
                                                                    if (checkStatusCode(200)) {
                                                                        // The first ticket in the returned list is taken as
                                                                        // the updated ticket, so the list must hold at least
                                                                        // one entry.
                                                                        if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && checkStatusCode(200) && !isEmptyResponse() && getBody().getData().size() > 0) {
                                                                            // Show the ad to users without a subscription when ads are enabled, or to users whose subscription is not active
                                                                            if ((mInterstitial != null && mInterstitial.isReady() && Constants.appVersion != null && Constants.appVersion.getAds("AfterUpdatingTicketFullScreen", Constants.appVersion) != null && !Constants.appVersion.getAds("AfterUpdatingTicketFullScreen", Constants.appVersion).getExclude().contains(ticket.getCompany().id) && Customer.instance.getSubscription() == null)
                                                                            || (Customer.instance.getSubscription() != null && !Customer.instance.getSubscription().getStatus().equals("active") && mInterstitial != null)
                                                                            ) {
                                                                                // The listener only logs ad events, so the code
                                                                                // below does not wait for the ad to be dismissed.
                                                                                // show() is called, and the activity is then
                                                                                // finished and restarted straight away.
                                                                                mInterstitial.setInterstitialAdListener(new com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener() {
                                                                                    @Override
                                                                                    public void onInterstitialLoaded(com.mopub.mobileads.MoPubInterstitial interstitial) {
                                                                                        Log.e("MoPub", "onInterstitialLoaded");

                                                                                    }

                                                                                    @Override
                                                                                    public void onInterstitialFailed(com.mopub.mobileads.MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                                                                                        Log.e("MoPub", "onInterstitialFailed");
                                                                                        Log.e("MoPub", errorCode.toString());
                                                                                    }

                                                                                    @Override
                                                                                    public void onInterstitialShown(com.mopub.mobileads.MoPubInterstitial interstitial) {
                                                                                        Log.e("MoPub", "onInterstitialShown");
                                                                                    }

                                                                                    @Override
                                                                                    public void onInterstitialClicked(com.mopub.mobileads.MoPubInterstitial interstitial) {
                                                                                        Log.e("MoPub", "onInterstitialClicked");
                                                                                    }

                                                                                    @Override
                                                                                    public void onInterstitialDismissed(com.mopub.mobileads.MoPubInterstitial interstitial) {
                                                                                        Log.e("MoPub", "onInterstitialDismissed");
                                                                                    }
                                                                                });
                                                                                mInterstitial.show();
                                                                            }
                                                                            // The shared active-ticket list swaps the old ticket
                                                                            // for the server's copy, so other screens see the
                                                                            // new time.
                                                                            ActiveTicketList.Companion.update(ticket, getBody().getData().get(0));
                                                                            ticket = getBody().getData().get(0);
                                                                            // The current activity is finished, and
                                                                            // TicketActivity is started again with the updated
                                                                            // ticket JSON and the "Update_time" extra. NEW_TASK
                                                                            // together with CLEAR_TASK clears the task, so going
                                                                            // back does not return to the stale screen.
                                                                            getActivity().finish();
                                                                            Intent intent = new Intent(getContext(), TicketActivity.class);
                                                                            intent.putExtra("Ticket", Constants.gson.toJson(ticket));
                                                                            intent.putExtra("Update_time", true);
                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                            startActivity(intent);
                                                                        }
                                                                    } else {
                                                                        if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                                                            // On an error status the slot list comes back so the
                                                                            // user can try again. The server's message is
                                                                            // reported and shown in a dialog.
                                                                            recyclerView.setVisibility(View.VISIBLE);
                                                                            ProgressBar.setVisibility(View.GONE);
                                                                            OtherUtilises.nonCrashException(getContext(), new Exception(getBody().getMessage()), getBody().getMessage(), call.request().toString());
                                                                            final Dialogs QuestionDialog = new Dialogs(getActivity());
                                                                            QuestionDialog.ErrorDialog(getString(R.string.sorry), getBody().getMessage(), new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    // Closing the error dialog makes the host activity
                                                                                    // rebuild its layout for the ticket and then run its
                                                                                    // payment step.
                                                                                    QuestionDialog.dismissDialog();
                                                                                    ((TicketActivity) getContext()).initLayout(ticket, true);

                                                                                    ((TicketActivity) getContext()).payment();

                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            // This toast covers a closed activity, a missing
                                                            // ticket id, a missing company id or a slot without
                                                            // a time.
                                                            Toast.makeText(getActivity(), "Unknown Error, Please Try Again!", Toast.LENGTH_LONG).show();
                                                        }

                                                    }
                                                }, getString(R.string.UpdateTime));
                                            }
                                        }
                                    };
                                }

                            } else {
                                // Status 402 shows the server's own message in place of the list.
                                // Every other unsuccessful case, including an empty 200 response,
                                // shows the generic "no available times" text.
                                if (checkStatusCode(402)) {
                                    if (getContext() != null) {
                                        // The message is reported as a non-crash event before it
                                        // is shown, so these cases can be traced by the request
                                        // they came from.
                                        OtherUtilises.nonCrashException(getContext(), new Exception(getBody().getMessage()), getBody().getMessage(), call.request().toString());
                                        TicketTimeText.setText(getBody().getMessage());
                                        TicketTimeText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (getContext() != null) {
                                        // The report uses a fixed exception message, while the
                                        // user sees the localised no_available_times string.
                                        OtherUtilises.nonCrashException(getContext(), new Exception("No available times found."), getString(R.string.no_available_times), call.request().toString());
                                        TicketTimeText.setText(getString(R.string.no_available_times));
                                        TicketTimeText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                        }

                    }
                });

            } else {
                // When time changes are not allowed, no request is made. TicketTimeText is shown
                // with the text it was given in the layout, the spinner is hidden and the host
                // moves straight to its layout and payment steps.
                if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    TicketTimeText.setVisibility(View.VISIBLE);
                    ProgressBar.setVisibility(View.GONE);
                    ((TicketActivity) getContext()).showLayout();
                    ((TicketActivity) getContext()).payment();
                }
            }
        }
        // The view is returned at once, and the network callbacks fill it in later.
        return view;
    }


}
