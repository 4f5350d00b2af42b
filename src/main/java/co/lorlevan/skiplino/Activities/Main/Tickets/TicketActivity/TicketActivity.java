/*
 * Shows one queue ticket and keeps its screen current. onCreate reads a ticket JSON or a ticket ID
 * from the intent, then initLayout(null, null) fetches the ticket from the server. A successful
 * reply runs showLayout, setCard and setDate in that order, and may then ask the home-screen
 * ticket widgets to redraw. setDate picks the status-specific content, drives a one-second
 * CountDownTimer kept in a field, loads the tab fragment and finally calls payment, which can
 * overlay a payment panel. A local "ticket-event" broadcast repeats the fetch, and an OK or
 * cancelled result from the payment page recreates the activity so the fetch runs again.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity;

import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.Activities.Main.MainActivity;
import co.lorlevan.skiplino.Activities.Payments.PaymentPageActivity;
import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.Toolbar;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.Payments;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.ActiveTicketList;
import co.lorlevan.skiplino.Widgets.Tickets.LargeWidget;
import co.lorlevan.skiplino.Widgets.Tickets.MediumWidget;
import co.lorlevan.skiplino.Widgets.Tickets.SmallWidget;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import net.glxn.qrgen.core.exception.QRGenerationException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Every render method reads the shared ticket field, so ticket must be non-null before setCard,
 * setDate or payment run; views and state are public fields filled in onCreate and by the fetch
 * callback.
 */
public class TicketActivity extends BaseActivity {
    /**
     * View references looked up in onCreate; showLayout, setCard, setDate and payment switch their
     * text and visibility, so they must be bound before any of those run.
     */
    public TextView TicketStatus, BranchName, ServiceName, TicketNumber, BranchLocation, TicketTime, AgentNameTitle, TimeLeft, AgentName, deskNo, go_to_desk;
    public CardView card;
    public LinearLayout ticketData, callingLayout, qrLayout;
    public ProgressBar progressTimeLeft, ProgressBar;
    public ImageView QR_code, CompanyLogo;
    public TabLayout tabLayout;
    public FrameLayout containerLayout;
    /**
     * Parsed ticket time, set by setDate in its tab-building branch.
     */
    public Date ticketTime;
    /**
     * Becomes true once showLayout has rendered a ticket; until then onResume leaves the loading
     * spinner alone, so it stays up during the first fetch.
     */
    public boolean onCreateFlag = false;
    /**
     * Static, so it is shared by all instances: onCreate clears it and onDestroy sets it back,
     * making it false while this screen exists; being public, other classes can read it without a
     * reference to the activity.
     */
    public static boolean FCMTicketNotificationFlag = true;

    /**
     * Current ticket model; set from the intent copy, from a fetch reply, from initLayout's
     * argument and from the payment init reply, and read by every render method.
     */
    public Ticket ticket;
    /**
     * ID that initLayout uses to fetch the ticket; taken from the ticket JSON when present, else
     * from the "ticketID" extra, and stays null when neither is given.
     */
    public String ticketID;
    /**
     * New timers are only created after the previous one is cancelled (in setDate and in
     * initLayout's direct path), and onDestroy cancels it so ticks stop touching views.
     */
    public CountDownTimer countDownTimer;
    /**
     * When true, setCard blinks the time and setDate opens the time tab instead of check-in; it
     * comes from the "Update_time" extra or from initLayout's hasMessage.
     */
    public boolean timeUpdateFlag = false;
    /**
     * Request code matched in onActivityResult for the payment page.
     */
    public int LAUNCH_PAYMENT_ACTIVITY = 2321;


    /**
     * Once a ticket has been shown, coming back to the screen hides the spinner, for example the
     * one the card-payment button shows before leaving for the payment page.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (onCreateFlag) ProgressBar.setVisibility(View.GONE);
    }

    /**
     * The toolbar's up arrow goes through the same exit path as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * When this activity is the only one in its task, back opens MainActivity and finishes, so the
     * user lands on the main screen instead of leaving the app; otherwise the tabs and fragment
     * container are hidden first and the default back runs 200 ms later.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            FrameLayout containerLayout = findViewById(R.id.containerLayout);
            // Hiding the tabs and container before the 200 ms delay removes them from view before
            // the default back handling closes the screen.
            tabLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
            // let the views hide before leaving
            new Handler().postDelayed(() -> {
                try {
                    // The activity may have been finished or destroyed during the 200 ms wait, so
                    // the default back runs only while it is still alive; if that throws, finish
                    // is tried under the same check and any further error is dropped.
                    if (!isDestroyed() && !isFinishing()) {
                        TicketActivity.super.onBackPressed();
                    }
                } catch (Exception e) {
                    try {
                        if (!isDestroyed() && !isFinishing()) {
                            finish();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, 200);
        }
    }

    /**
     * Both a successful and a cancelled payment page recreate the activity, which reruns onCreate
     * with the same intent and so refetches the ticket with its new payment status; other result
     * codes and other request codes leave the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LAUNCH_PAYMENT_ACTIVITY) {
            if (resultCode == RESULT_OK) { // Activity.RESULT_OK
                this.recreate();
            }
            if (resultCode == RESULT_CANCELED) { // Activity.RESULT_CANCELED
                this.recreate();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be bound before setCard and initLayout run, since both write to the fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        FCMTicketNotificationFlag = false;

        callingLayout = findViewById(R.id.callingLayout);
        deskNo = findViewById(R.id.deskNo);
        QR_code = findViewById(R.id.QR_code);
        CompanyLogo = findViewById(R.id.CompanyLogo);

        AgentName = findViewById(R.id.AgentName);
        AgentNameTitle = findViewById(R.id.AgentNameTitle);
        card = findViewById(R.id.card);
        qrLayout = findViewById(R.id.qrLayout);
        BranchName = findViewById(R.id.BranchName);
        BranchLocation = findViewById(R.id.BranchLocation);
        TicketNumber = findViewById(R.id.TicketNumber);
        ServiceName = findViewById(R.id.ServiceName);
        TicketTime = findViewById(R.id.TicketTime);
        TicketStatus = findViewById(R.id.TicketStatus);
        tabLayout = findViewById(R.id.tabLayout);
        containerLayout = findViewById(R.id.containerLayout);
        progressTimeLeft = findViewById(R.id.progressTimeLeft);
        TimeLeft = findViewById(R.id.timeLeft);
        ticketData = findViewById(R.id.ticketData);

        go_to_desk = findViewById(R.id.go_to_desk);
        ProgressBar = findViewById(R.id.ProgressBar);
        toolbar = new Toolbar(findViewById(android.R.id.content), this);
        toolbar.setEmptyToolbar(null);

        card.setOnClickListener(v -> TicketActivity.this.onBackPressed());
        Bundle extras = getIntent().getExtras();

        // A "Ticket" JSON extra wins over "ticketID" and its id drives the fetch; if the JSON
        // parses to null, ticketID stays null and an error toast is shown.
        if (extras != null) {
            if (extras.getString("Ticket") != null) {
                String json = getIntent().getStringExtra("Ticket");
                int position = extras.getInt("Ticket_position", -1);
                ticket = Constants.gson.fromJson(json, Ticket.class);
                if (ticket != null) {
                    ticketID = ticket.getId();
                } else {
                    Toast.makeText(this, "Error: 0x00000074", Toast.LENGTH_LONG).show();
                }
            } else {
                ticketID = extras.getString("ticketID", null);
            }

            // getBoolean returns false when "Update_time" is absent.
            timeUpdateFlag = extras.getBoolean("Update_time");

        } else {
            Toast.makeText(TicketActivity.this, "Error: 0x00000074", Toast.LENGTH_LONG).show();
        }

        // With a ticket copy from the intent the card is filled at once from it; either way
        // initLayout(null, null) then fetches a fresh copy by ticketID, which replaces this one
        // when a successful reply arrives.
        if (ticket != null) {
            setCard();
            initLayout(null, null);
        } else {
            initLayout(null, null);
        }

        // Without a passed ticket the card stays hidden until setCard makes it visible after the
        // fetch.
        if (ticket == null) card.setVisibility(View.GONE);

        // Registered here and unregistered in onDestroy, so every "ticket-event" local broadcast
        // during the activity's life triggers a refetch.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("ticket-event"));

    }


    @Override
    public void onDestroy() {
        // Unregistering and cancelling the timer keep broadcasts and ticks from reaching views
        // after the activity goes away; the static flag is restored for other readers.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (countDownTimer != null) countDownTimer.cancel();
        FCMTicketNotificationFlag = true;
        if (!isDestroyed()) {
            Glide.with(this).pauseRequests();
        }
        super.onDestroy();
    }

    /**
     * Two modes. With a ticket, it is installed directly: the timer is cancelled, hasMessage
     * replaces timeUpdateFlag when not null, and setCard plus setDate redraw without showLayout.
     * With null, the ticket is fetched asynchronously by ticketID in the current language and the
     * callback installs it.
     */
    public void initLayout(Ticket updatedTicket, Boolean hasMessage) {
        if (updatedTicket != null) {
            ticket = updatedTicket;
            if (countDownTimer != null) countDownTimer.cancel();
            // A null hasMessage keeps the existing timeUpdateFlag.
            if (hasMessage != null) timeUpdateFlag = hasMessage;
            setCard();
            setDate();
        } else {

            ServiceGenerator.createService(SkiplinoCustomerApi.class).geTicket(ticketID, OtherUtilises.getLang())
                    .enqueue(new AuthCallBack<RestResponse<Ticket>>(this) {
                        @Override
                        public void onResponse(Response<RestResponse<Ticket>> response, Call<RestResponse<Ticket>> call) {

                            // Only a reply that passes checkStatusCode(200) and is not empty is
                            // used; any other reply leaves the screen as it was. Views are touched
                            // only while the activity is alive, because the reply can arrive after
                            // it closes.
                            if (checkStatusCode(200) && !isEmptyResponse()) {
                                if (!isFinishing() && !isDestroyed()) {

                                    // showLayout runs first to hide the spinner and choose the
                                    // status section; setCard then fills the summary and setDate
                                    // the timer, tabs and payment panel.
                                    ticket = getBody().getData();

                                    showLayout();
                                    setCard();
                                    setDate();

                                }

                                // The widget refresh runs even when the activity is closing, using
                                // the application context; it happens only when ActiveTicketList
                                // holds at least one ticket, and only for widget kinds that have
                                // placed instances.
                                int[] smallWidgetIds = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), SmallWidget.class));
                                int[] mediumWidgetIds = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), MediumWidget.class));
                                int[] LargeWidgetIds = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), LargeWidget.class));
                                if (ActiveTicketList.get() != null && !ActiveTicketList.get().isEmpty()) {
                                    AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                                    if (smallWidgetIds.length > 0)
                                        updateAppWidget(getApplicationContext(), smallWidgetIds, SmallWidget.class);
                                    // Medium and large widgets show lists, so besides the update
                                    // broadcast their list views are told their data changed so
                                    // their adapters reload; the small widget only gets the
                                    // broadcast.
                                    if (mediumWidgetIds.length > 0) {
                                        updateAppWidget(getApplicationContext(), mediumWidgetIds, MediumWidget.class);
                                        mAppWidgetManager.notifyAppWidgetViewDataChanged(mediumWidgetIds, R.id.mediumTicketListView);
                                    }
                                    if (LargeWidgetIds.length > 0) {
                                        updateAppWidget(getApplicationContext(), LargeWidgetIds, LargeWidget.class);
                                        mAppWidgetManager.notifyAppWidgetViewDataChanged(LargeWidgetIds, R.id.ticketListView);
                                    }
                                }
                            }
                        }

                    });
        }
    }

    /**
     * Sends the same ACTION_APPWIDGET_UPDATE broadcast the system uses, addressed to the provider
     * class, so that provider's update handling runs for the given ids; for example two small
     * widgets with ids {5, 9} both redraw from one broadcast.
     */
    public void updateAppWidget(Context context, int[] appWidgetIds, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        sendBroadcast(intent);
    }

    /**
     * Replaces whatever fragment is in containerLayout. commitAllowingStateLoss lets the commit go
     * through after the state has been saved, as can happen when this is reached from a network
     * callback, at the cost of the change being lost if the activity is restored.
     */
    public void loadTicketFragment(Fragment selectedTicket) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction
                .replace(R.id.containerLayout, selectedTicket, null)
                .commitAllowingStateLoss();

    }

    /**
     * Same replacement as loadTicketFragment, always with a time fragment built from the current
     * ticket.
     */
    public void loadTimeTicketFragment() {

        TimeTicketFragment timeTicketFragment = new TimeTicketFragment();
        Fragment selectedTicket = TimeTicketFragment.newInstance(ticket);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction
                .replace(R.id.containerLayout, selectedTicket, null)
                .commitAllowingStateLoss();

    }

    // Animates the "progress" property of a progress bar between the given values
    private static void animateProgress(ProgressBar progressBar, String propertyName, int[] values, long duration) {
        // ObjectAnimator drives the property's setter, here setProgress, from the first value to
        // the last; for example {40, 100} with 500 moves the bar from 40 to 100 over half a
        // second.
        ObjectAnimator.ofInt(progressBar, propertyName, values).setDuration(duration).start();
    }

    /**
     * Picks the top-level section for the status and hides the spinner; it does nothing while
     * ticket is null. CALLED and RECALLED show the QR layout when the service has an active scan
     * option, else the calling layout, and hide tabs and container. NO_SHOW, DONE and CANCELLED
     * each reveal their own layout. Any other status shows the ticket data, tabs and container.
     */
    public void showLayout() {
        if (ticket != null) {
            // Marks the first render so later onResume calls hide the spinner.
            onCreateFlag = true;
            ProgressBar.setVisibility(View.GONE);
            //if it call it to turn
            if (ticket.getStatus().equals(Ticket.Status.CALLED) || ticket.getStatus().equals(Ticket.Status.RECALLED)) {
                if (ticketData != null) ticketData.setVisibility(View.GONE);
                if (callingLayout != null || qrLayout != null) {

                    // The option chain is walked step by step because service, booking options and
                    // scan can each be null; a null anywhere falls back to the calling layout.
                    if (ticket.getService() != null
                            && ticket.getService().getBookingOptions() != null
                            && ticket.getService().getBookingOptions().scan != null
                            && ticket.getService().getBookingOptions().scan.active) {
                        qrLayout.setVisibility(View.VISIBLE);
                        callingLayout.setVisibility(View.GONE);

                    } else {
                        qrLayout.setVisibility(View.GONE);
                        callingLayout.setVisibility(View.VISIBLE);
                    }
                }

                if (tabLayout != null) tabLayout.setVisibility(View.GONE);
                if (containerLayout != null) containerLayout.setVisibility(View.GONE);
            } else if (ticket.getStatus().equals(Ticket.Status.NO_SHOW)) {
                if (ticketData != null) ticketData.setVisibility(View.GONE);
                if (callingLayout != null) callingLayout.setVisibility(View.GONE);
                if (qrLayout != null) qrLayout.setVisibility(View.GONE);
                if (findViewById(R.id.no_showLayout) != null)
                    findViewById(R.id.no_showLayout).setVisibility(View.VISIBLE);
            } else if (ticket.getStatus().equals(Ticket.Status.DONE)) {
                if (ticketData != null) ticketData.setVisibility(View.GONE);
                if (callingLayout != null) callingLayout.setVisibility(View.GONE);
                if (qrLayout != null) qrLayout.setVisibility(View.GONE);
                if (findViewById(R.id.doneLayout) != null)
                    findViewById(R.id.doneLayout).setVisibility(View.VISIBLE);
            } else if (ticket.getStatus().equals(Ticket.Status.CANCELLED)) {

                if (ticketData != null) ticketData.setVisibility(View.GONE);
                if (callingLayout != null) callingLayout.setVisibility(View.GONE);
                if (qrLayout != null) qrLayout.setVisibility(View.GONE);
                if (findViewById(R.id.cancel_Layout) != null)
                    findViewById(R.id.cancel_Layout).setVisibility(View.VISIBLE);


            }else { //make default
                if (ticketData != null) ticketData.setVisibility(View.VISIBLE);
                if (tabLayout != null) tabLayout.setVisibility(View.VISIBLE);
                if (containerLayout != null) containerLayout.setVisibility(View.VISIBLE);
                if (callingLayout != null) callingLayout.setVisibility(View.GONE);
                if (qrLayout != null) qrLayout.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Runs at the end of setDate. When the ticket carries a payment, the panel is shown and the
     * ticket data, tabs, container, calling layout and status layouts are hidden, so it overrides
     * the status layout; without a payment the panel is hidden.
     */
    public void payment() {
        LinearLayout paymentLayout = findViewById(R.id.paymentLayout);
        if (ticket.getPayment() != null) {

            paymentLayout.setVisibility(View.VISIBLE);
            if (ticketData != null) ticketData.setVisibility(View.GONE);
            if (tabLayout != null) tabLayout.setVisibility(View.GONE);
            if (ticketData != null) ticketData.setVisibility(View.GONE);
            if (callingLayout != null) callingLayout.setVisibility(View.GONE);
            if (tabLayout != null) tabLayout.setVisibility(View.GONE);
            if (containerLayout != null) containerLayout.setVisibility(View.GONE);
            if (tabLayout != null) tabLayout.setVisibility(View.GONE);
            if (findViewById(R.id.no_showLayout) != null)
                findViewById(R.id.no_showLayout).setVisibility(View.GONE);
            if (findViewById(R.id.doneLayout) != null)
                findViewById(R.id.doneLayout).setVisibility(View.GONE);
            if (findViewById(R.id.cancel_Layout) != null)
                findViewById(R.id.cancel_Layout).setVisibility(View.GONE);


            // Each payment row with a null value is hidden together with its separator.
            LinearLayout paymentLayout_amount  = findViewById(R.id.AmountLayout);
            LinearLayout paymentLayout_ref  = findViewById(R.id.refLayout);
            LinearLayout paymentLayout_status  = findViewById(R.id.statusLayout);
            LinearLayout paymentLayout_description  = findViewById(R.id.DescriptionLayout);
            View separator = findViewById(R.id.Amountseparator);
            View status_separator = findViewById(R.id.status_separator);
            View ref_separator = findViewById(R.id.ref_separator);
            View description_separator = findViewById(R.id.DescriptionSeparator);
            TextView PaymentPrice = findViewById(R.id.PaymentPrice);
            TextView ref_code = findViewById(R.id.ref_code);
            TextView paymentStatus = findViewById(R.id.paymentStatus);
            TextView paymentDescription = findViewById(R.id.DescriptionPrice);

            LinearLayout paySection  = findViewById(R.id.paySection);
            Button debitCard = findViewById(R.id.DebitCard);
            Button creditCard = findViewById(R.id.CreditCard);
            // The pay buttons are hidden when the payment status is paid, NOT_AVAILABLE or failed,
            // or when the ticket itself is DONE or NO_SHOW; a null payment status still hides them
            // for those two ticket statuses. The debit button is hidden in every case.
            if(ticket.getPayment().getStatus()!=null&&(ticket.getPayment().getStatus().equals(Payments.Status.paid)||ticket.getPayment().getStatus().equals(Payments.Status.NOT_AVAILABLE)||ticket.getPayment().getStatus().equals(Payments.Status.failed))||(ticket.getStatus().equals(Ticket.Status.DONE)||ticket.getStatus().equals(Ticket.Status.NO_SHOW))){
                paySection.setVisibility(View.GONE);
            }
            debitCard.setVisibility(View.GONE);
            if(ticket.getPayment().getStatus()!=null){
                paymentStatus.setText(ticket.getPayment().getStatus().toString(this));
            }else{
                paymentLayout_status.setVisibility(View.GONE);
                status_separator.setVisibility(View.GONE);
            }
            if(ticket.getPayment().getReferenceNo()!=null){
                ref_code.setText(ticket.getPayment().getReferenceNo());
            }else{
                paymentLayout_ref.setVisibility(View.GONE);
                ref_separator.setVisibility(View.GONE);
            }
            if(ticket.getPayment().getCurrency()!=null){
               // setCurrency resets the fraction digits to the currency's own, then the maximum is
               // raised to 3. Example: currency "USD" in an en_US default locale formats 1.125 as
               // "$1.125" and 12.5 as "$12.50". An unknown currency code makes
               // Currency.getInstance throw IllegalArgumentException.
               NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
                format.setCurrency(Currency.getInstance(ticket.getPayment().getCurrency()));
                format.setMaximumFractionDigits(3);
                PaymentPrice.setText(format.format(ticket.getPayment().getAmount()));
            }else{
                separator.setVisibility(View.GONE);
                paymentLayout_amount.setVisibility(View.GONE);
            }
            if(ticket.getPayment().getDescription()!=null){
                paymentDescription.setText(ticket.getPayment().getDescription());
            }else{
                description_separator.setVisibility(View.GONE);
                paymentLayout_description.setVisibility(View.GONE);
            }
            paymentLayout.setVisibility(View.VISIBLE);
            // The click hides the panel and shows the spinner. With a payment URL already present,
            // the page opens only if the payment was created less than 30 minutes ago; without a
            // URL, the server is asked to create the payment first.
            creditCard.setOnClickListener((v)->{
                paymentLayout.setVisibility(View.GONE);
                ProgressBar.setVisibility(View.VISIBLE);
                if(ticket!=null&&ticket.getPayment()!=null&&ticket.getPayment().getUrl()!=null){
                    try {
                        // Example: a payment created at 10:00 expires at 10:30, so a click at
                        // 10:31 gets the error dialog and the panel back. The comparison is
                        // between instants, so the UTC zone does not change the result; any
                        // exception here, such as an unparsable creation date, ends in the same
                        // dialog.
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        Calendar paymentExipre = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        paymentExipre.setTime(DateUtils.parseDate(ticket.getPayment().get_created_at()));
                        paymentExipre.add(Calendar.MINUTE, 30);
                        if(paymentExipre.before(calendar)) {
                            paymentLayout.setVisibility(View.VISIBLE);
                            ProgressBar.setVisibility(View.GONE);
                            OtherUtilises.nonCrashException(this,new Exception("Unknown error occurred while processing your request"),getString(R.string.Unknown_error_occurred_while_processing_your_request)," - ");
                            new Dialogs(TicketActivity.this).ErrorDialog(
                                    TicketActivity.this.getString(R.string.sorry),
                                    TicketActivity.this.getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                    false
                            );
                        }else {
                            // The page is opened for a result so onActivityResult can recreate the
                            // screen when it returns.
                            Intent intent = new Intent(TicketActivity.this, PaymentPageActivity.class);
                            intent.putExtra("url", ticket.getPayment().getUrl());
                            startActivityForResult(intent, LAUNCH_PAYMENT_ACTIVITY);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        paymentLayout.setVisibility(View.VISIBLE);
                        ProgressBar.setVisibility(View.GONE);
                        OtherUtilises.nonCrashException(this,new Exception("Unknown error occurred while processing your request"),getString(R.string.Unknown_error_occurred_while_processing_your_request)," - ");
                        new Dialogs(TicketActivity.this).ErrorDialog(
                                TicketActivity.this.getString(R.string.sorry),
                                TicketActivity.this.getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                false
                        );
                    }

                }
                else {
                    // initPayment is called with the company id, ticket id and payment request id,
                    // and the reply's ticket replaces the current one; the 30-minute check is not
                    // applied on this path.
                    ServiceGenerator.createService(SkiplinoCustomerApi.class)
                            .initPayment(ticket.getCompany().id,
                                    ticket.getId(),
                                    ticket.getPayment().getRequestId()
                            )
                            .enqueue(new AuthCallBack<RestResponse<Ticket>>(this) {
                                @Override
                                public void onFinish() {
                                    // Hides the spinner when AuthCallBack reports the call
                                    // finished.
                                    ProgressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onResponse(Response<RestResponse<Ticket>> response, Call<RestResponse<Ticket>> call) {

                                    if (!isFinishing() && !isDestroyed()) {
                                        // Only the raw status code is checked; a 200 reply whose
                                        // ticket lacks a payment URL gets the same logging, panel
                                        // and dialog as a non-200 reply.
                                        if(response.code()==200) {
                                            ticket = getBody().getData();
                                            if(ticket!=null&&ticket.getPayment()!=null&&ticket.getPayment().getUrl()!=null) {
                                                Intent intent = new Intent(TicketActivity.this, PaymentPageActivity.class);
                                                intent.putExtra("url", ticket.getPayment().getUrl());
                                                startActivityForResult(intent, LAUNCH_PAYMENT_ACTIVITY);
                                            }else{
                                                OtherUtilises.nonCrashException(TicketActivity.this, new Exception("Unknown error occurred while processing your request"), getString(R.string.Unknown_error_occurred_while_processing_your_request), call.request().toString());
                                                paymentLayout.setVisibility(View.VISIBLE);
                                                new Dialogs(TicketActivity.this)
                                                        .ErrorDialog(
                                                                TicketActivity.this.getString(R.string.sorry),
                                                                TicketActivity.this.getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                                                false
                                                        );
                                            }
                                        }else{
                                            OtherUtilises.nonCrashException(TicketActivity.this, new Exception("Unknown error occurred while processing your request"), getString(R.string.Unknown_error_occurred_while_processing_your_request), call.request().toString());
                                            paymentLayout.setVisibility(View.VISIBLE);
                                            new Dialogs(TicketActivity.this)
                                                    .ErrorDialog(
                                                            TicketActivity.this.getString(R.string.sorry),
                                                            TicketActivity.this.getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                                            false
                                                    );
                                        }

                                    }
                                }

                                @Override
                                public void onFailure(Throwable t, Call<RestResponse<Ticket>> call) {
                                    // A network failure restores the panel and shows the error
                                    // dialog; the request is included in the logged details.
                                    paymentLayout.setVisibility(View.VISIBLE);
                                    OtherUtilises.nonCrashException(TicketActivity.this, new Exception("Unknown error occurred while processing your request"), getString(R.string.Unknown_error_occurred_while_processing_your_request), call.request().toString());
                                    new Dialogs(TicketActivity.this)
                                            .ErrorDialog(
                                                    TicketActivity.this.getString(R.string.sorry),
                                                    TicketActivity.this.getString(R.string.Unknown_error_occurred_while_processing_your_request),
                                                    false
                                            );
                                }


                            });


                }
            });

        }else{
            paymentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the summary card from ticket and needs a ticket with service, company and branch set.
     * The time shows as a 12-hour time when DateUtils.isWithinDay puts it within a day of now,
     * else as a 12-hour date and time; a null format result becomes an empty string.
     */
    public void setCard() {
        TicketStatus.setText(ticket.getStatus().toString(TicketActivity.this));
        TicketNumber.setText(ticket.getTicketNumber());
        ServiceName.setText(ticket.getService().name);
        BranchName.setText(ticket.getCompany().name);
        BranchLocation.setText(ticket.getBranch().name);

        String date;
        if (DateUtils.isWithinDay(DateUtils.parseDate(ticket.getTime()), new Date())) {
            date = DateUtils.formatDate(ticket.getTime(), Constants.TIME_FORMAT_12H);
            if (date == null) date = "";
            TicketTime.setText(date);
        } else {
            date = DateUtils.formatDate(ticket.getTime(), Constants.DATE_TIME_FORMAT_12H);
            if (date == null) date = "";
            TicketTime.setText(date);
        }

        // Glide is not started on a finishing or destroyed activity, and the logo load is skipped
        // when there is no logo.
        if (!isDestroyed() && !isFinishing() && CompanyLogo != null && ticket.getCompany().getLogo() != null) {
            Glide.with(this).load(ticket.getCompany().getLogo()).into(CompanyLogo);
        }


        // Blinks the time: five 250 ms passes of the fade, after a 20 ms offset, alternating
        // direction, so the last pass is forward and the text ends fully visible.
        if (timeUpdateFlag) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(250);
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(4);
            TicketTime.startAnimation(anim);

        }

        TicketTime.setText(date);

        // Making the card visible here undoes the hiding onCreate applies when no ticket was
        // passed.
        if (card.getVisibility() == View.GONE) card.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its name, renders everything status-dependent below the card: the countdown and
     * progress bar, the toolbar ticket menu, the called-state QR or desk, the no-show and done
     * messages, the waiting-state tabs and fragment, and finally the payment panel. Waiting
     * tickets count down to the ticket time; called tickets with an active scan option count down
     * to the end of their appointment.
     */
    public void setDate() {
        if (ticket.getStatus() != null && ticket.getStatus().equals(Ticket.Status.WAITING)) {

            if (countDownTimer != null) countDownTimer.cancel();
            // The countdown runs for DateUtils.getDifference(now, ticket time) milliseconds with
            // one-second ticks; progress is the share of the span from creation to ticket time
            // that has passed. Example: created 10:00, ticket time 10:40, a tick at 10:10 gives
            // 10/40 = 25 percent.
            Date ticketDate = DateUtils.parseDate(ticket.getTime());
            Date ticketCreation = DateUtils.parseDate(ticket.getCreatedAt());


            //Set countdown timer
            countDownTimer = new CountDownTimer(DateUtils.getDifference(new Date(), ticketDate), 1000) {
                @Override
                public void onFinish() {
                    animateProgress(progressTimeLeft, "progress", new int[]{progressTimeLeft.getProgress(), 100}, 500);
                    TimeLeft.setText(R.string.msg_ticket_timer_finished);
                    this.cancel();
                }

                @Override
                public void onTick(long l) {
                    double ticketDuration = ticketDate.getTime() - ticketCreation.getTime();
                    double offset = new Date().getTime() - ticketCreation.getTime();
                    int percent = (int) ((offset / ticketDuration) * 100);

                    // When DateUtils.getDifference returns exactly 100, the timer is stopped and
                    // finished by hand so the bar fills and the finished message shows.
                    if (DateUtils.getDifference(new Date(), ticketDate) == 100L) {
                        this.cancel();
                        this.onFinish();
                        return;
                    }
                    // A nonzero percent under 18 is raised to 18 so the bar is visible from the
                    // start; at 10:02 in the example, 2/40 = 5 percent is shown as 18, while 0
                    // stays 0.
                    if (percent > 0 && percent < 18) percent = 18;

                    animateProgress(progressTimeLeft, "progress", new int[]{progressTimeLeft.getProgress(), percent}, 500);
                    // The label is built from the remaining time l passed through
                    // DateUtils.addToDate and getTimeDuration, with ":" as separator and the
                    // localized time_units names.
                    TimeLeft.setText(DateUtils.getTimeDuration(DateUtils.addToDate(ticketDate, -l, 1), ticketDate, ":", getResources().getStringArray(R.array.time_units)));
                }
            }.start();
        } else if (ticket.getStatus() != null && (ticket.getStatus().equals(Ticket.Status.CALLED) || ticket.getStatus().equals(Ticket.Status.RECALLED) || ticket.getStatus().equals(Ticket.Status.DONE))) {
            // Called, recalled and done tickets show a full bar and the finished message; with an
            // active scan option they then start an appointment countdown, otherwise the label
            // shows wait, desk or done text.
            if (countDownTimer != null) countDownTimer.cancel();

            animateProgress(progressTimeLeft, "progress", new int[]{progressTimeLeft.getProgress(), 100}, 500);
            TimeLeft.setText(R.string.msg_ticket_timer_finished);
            if (ticket.getService() != null && ticket.getService().getBookingOptions() != null && ticket.getService().getBookingOptions().scan != null && ticket.getService().getBookingOptions().scan.active) {
                Date ticketDate = DateUtils.parseDate(ticket.getTime());
                Date calledAt = DateUtils.parseDate(ticket.getTime());

                // calledAt starts as the ticket time; the loop does not stop at the first match,
                // so the last "called" entry in the log wins, and with no such entry it stays the
                // ticket time.
                for (int j = 0; j < ticket.getLog().size(); j++) {
                    if (ticket.getLog().get(j).getCode().toString().equals("called"))
                        calledAt = DateUtils.parseDate(ticket.getLog().get(j).getAt());
                }

                Date ticketEndDate;
                // A late call keeps the original end: ticket 10:00, duration 30 minutes, called
                // 10:10 gives remaining 30 - 10 = 20 minutes and end 10:30. An early or on-time
                // call gets the full duration from the call: called 9:55 ends 10:25. The duration
                // is added to millisecond times, so it is treated as milliseconds.
                if (calledAt.after(ticketDate)) {

                    long reminingTime = ticket.getService().getBookingOptions().appointment.duration - (calledAt.getTime() - ticketDate.getTime());


                    ticketEndDate = new Date(calledAt.getTime() + reminingTime);
                } else {
                    ticketEndDate = new Date(calledAt.getTime() + ticket.getService().getBookingOptions().appointment.duration);
                }

                Date finalCalledAt = calledAt;
                // The timer's length counts from the call, not from now, so the tick stops it once
                // DateUtils.getDifference(now, end) turns negative; progress is the share of
                // call-to-end that has passed, raised to 18 when between 1 and 17.
                countDownTimer = new CountDownTimer((ticketEndDate.getTime() - calledAt.getTime()), 1000) {
                    @Override
                    public void onFinish() {

                        animateProgress(progressTimeLeft, "progress", new int[]{progressTimeLeft.getProgress(), 100}, 500);
                        TimeLeft.setText(R.string.YourTimeUP);
                        this.cancel();
                    }

                    @Override
                    public void onTick(long l) {

                        if (DateUtils.getDifference(new Date(), ticketEndDate) < 0) {
                            this.cancel();
                            this.onFinish();
                            return;
                        }
                        double ticketDuration = ticketEndDate.getTime() - finalCalledAt.getTime();
                        double offset = new Date().getTime() - finalCalledAt.getTime();
                        int percent = (int) ((offset / ticketDuration) * 100);


                        if (percent > 0 && percent < 18) percent = 18;
                        animateProgress(progressTimeLeft, "progress", new int[]{progressTimeLeft.getProgress(), percent}, 500);

                        TimeLeft.setText(DateUtils.getTimeDuration(new Date(), ticketEndDate, ":", getResources().getStringArray(R.array.time_units)));
                    }
                }.start();

            } else {
                // Virtual services have no desk, so the desk views are hidden and the label asks
                // the customer to wait for the call.
                if (ticket.getService() != null && ticket.getService().getBookingOptions() != null && ticket.getService().getBookingOptions().virtual != null && ticket.getService().getBookingOptions().virtual.active) {
                    go_to_desk.setVisibility(View.GONE);
                    deskNo.setVisibility(View.GONE);
                    TimeLeft.setText(getResources().getString(R.string.wait_for_the_call));

                } else if (ticket.getUser() != null && ticket.getUser().getDesk() != null && ticket.getUser().getDesk().name != null) {
                    // A desk name made of an optional minus and digits is reprinted as an int, so
                    // "07" shows as "7"; other names follow the agent prompt unchanged. A digit
                    // string too long for an int makes Integer.valueOf throw
                    // NumberFormatException.
                    if (ticket.getUser().getDesk().name.matches("-?\\d+")) {
                        String deskName = getResources().getString(R.string.GoToDesk) + " " + String.format("%d", Integer.valueOf(ticket.getUser().getDesk().name));
                        TimeLeft.setText(deskName);
                    } else {
                        String deskName = getResources().getString(R.string.GoToAgent) + " " + ticket.getUser().getDesk().name;
                        TimeLeft.setText(deskName);
                    }
                } else {
                    TimeLeft.setText("");
                }

                // DONE overrides whatever desk text was set above.
                if (ticket.getStatus().equals(Ticket.Status.DONE)) {
                    TimeLeft.setText(getResources().getString(R.string.done));
                }

            }

        } else {
            // Any other status, CANCELLED included, gets the not-available text unless it is
            // NO_SHOW, which shows the cancelled text; the bar animates back to 0.
            if (ticket.getStatus().equals(Ticket.Status.NO_SHOW)) {
                TimeLeft.setText(getResources().getString(R.string.cancelled));
            } else {
                TimeLeft.setText(getResources().getString(R.string.notAvilable));
            }
            animateProgress(progressTimeLeft, "progress", new int[]{progressTimeLeft.getProgress(), 0}, 500);

        }


        // The toolbar's ticket menu gets the chat flag only when a chat exists with status
        // "started".
        if (ticket.getChat() != null && ticket.getChat().getStatus().equals("started")) {
            toolbar.setTicketMenu(TicketActivity.this, true, ticket);
        } else {
            toolbar.setTicketMenu(TicketActivity.this, false, ticket);
        }

        // Second status switch, which fills the section chosen for the status: for a called ticket
        // with an active scan option a QR code, otherwise the desk and agent name.
        if (ticket.getStatus().equals(Ticket.Status.CALLED) || ticket.getStatus().equals(Ticket.Status.RECALLED)) {
            ticketData.setVisibility(View.GONE);
            if (ticket.getService() != null && ticket.getService().getBookingOptions() != null && ticket.getService().getBookingOptions().scan != null && ticket.getService().getBookingOptions().scan.active) {
                qrLayout.setVisibility(View.VISIBLE);
                callingLayout.setVisibility(View.GONE);
                // The payload is a JSON object with ticketId, status "checkout", appointmentTime
                // and, when the service has appointment options, duration. A JSONException from
                // put ends the initializer early and is dropped, so the payload may miss the later
                // keys.
                String rawData = new JSONObject() {{
                    try {
                        put("ticketId", ticket.getId());
                        put("status", "checkout");
                        if (ticket.getService().getBookingOptions().appointment != null) put("duration", ticket.getService().getBookingOptions().appointment.duration);
                        put("appointmentTime", ticket.getTime());
                    } catch (Exception ignored) {

                    }

                }}.toString();

                Map<EncodeHintType, Object> hintMap = new HashMap<>();
                QRCodeWriter codeWriter = new QRCodeWriter();
                int QR_COLOR_1 = Color.parseColor("#323542");
                int QR_COLOR_2 = Color.parseColor("#f0f0f0");


                try {
                    // The payload is encoded into an 800 by 800 QR matrix with no hints, and each
                    // cell becomes one pixel: set cells take QR_COLOR_1, unset ones QR_COLOR_2,
                    // written row by row at index y * width + x. An encoding failure is rethrown
                    // as QRGenerationException, which, not being declared, is unchecked and
                    // propagates out of setDate.
                    com.google.zxing.common.BitMatrix bitMatrix = codeWriter.encode(rawData, BarcodeFormat.QR_CODE, 800, 800, hintMap);
                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    int[] pixels = new int[width * height];
                    for (int y = 0; y < height; y++) {
                        int offset = y * width;
                        for (int x = 0; x < width; x++) {
                            pixels[offset + x] = bitMatrix.get(x, y) ? QR_COLOR_1 : QR_COLOR_2;
                        }
                    }

                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                    QR_code.setImageBitmap(bitmap);


                } catch (WriterException e) {
                    throw new QRGenerationException("Failed to create QR image from text due to underlying exception", e);
                }


            } else {
                qrLayout.setVisibility(View.GONE);
                callingLayout.setVisibility(View.VISIBLE);
                if (ticket.getUser() != null && ticket.getUser().getDesk() != null && ticket.getUser().getDesk().name != null) {
                    if (ticket.getUser().getDesk().name.matches("-?\\d+")) {
                        deskNo.setText(String.format("%d", Integer.valueOf(ticket.getUser().getDesk().name)));
                    } else {
                        deskNo.setText(ticket.getUser().getDesk().name);
                    }
                }
                // Agent name and its title are hidden when the service group's mobile options turn
                // off showing the agent; otherwise the agent's name is filled when a user is
                // assigned.
                if (ticket.getGroupOfService() != null && ticket.getGroupOfService().getMobileOptions() != null && !ticket.getGroupOfService().getMobileOptions().getShowAgentName()) {
                    AgentNameTitle.setVisibility(View.GONE);
                    AgentName.setVisibility(View.GONE);
                } else if (ticket.getUser() != null) {
                    AgentName.setText(ticket.getUser().name);
                }

            }
        } else if (ticket.getStatus().equals(Ticket.Status.NO_SHOW)) {
            ticketData.setVisibility(View.GONE);
            findViewById(R.id.no_showLayout).setVisibility(View.VISIBLE);

        } else if (ticket.getStatus().equals(Ticket.Status.DONE)) {
            // For DONE the no-show layout is hidden and the msg text set to the service-finished
            // message.
            ticketData.setVisibility(View.GONE);
            findViewById(R.id.no_showLayout).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.msg)).setText(getResources().getString(R.string.service_finished_msg));

        } else {
            // Any status other than called, recalled, no-show or done shows the ticket data and
            // wires the tabs. Tabs go by position: 0 check-in, 1 time or appointment time, 2
            // location, QR or video depending on booking options, 3 cancel.
            ticketData.setVisibility(View.VISIBLE);
            callingLayout.setVisibility(View.GONE);

            ticketTime = DateUtils.parseDate(ticket.getTime());
            Date ticketCreation = DateUtils.parseDate(ticket.getCreatedAt());

            Fragment selectedTicket;

            // With an active scan option the location fragment is loaded and tab 2 selected, while
            // tab 0 is greyed and made unclickable.
            if (ticket.getService() != null && ticket.getService().getBookingOptions() != null && ticket.getService().getBookingOptions().scan != null && ticket.getService().getBookingOptions().scan.active) {

                LocationTicketFragment locationTicketFragment = new LocationTicketFragment();
                selectedTicket = LocationTicketFragment.newInstance(ticket);
                loadTicketFragment(selectedTicket);
                tabLayout.selectTab(tabLayout.getTabAt(2), true);
                // The tab strip is the TabLayout's first child, and its touchables are taken to be
                // one per tab in tab order, so index n disables tab n.
                tabLayout.getTabAt(0).getIcon().setColorFilter(getApplicationContext().getResources().getColor(R.color.grayForText), PorterDuff.Mode.SRC_ATOP);
                tabLayout.getChildAt(0).getTouchables().get(0).setClickable(false);

            } else {
                // Check-in is skipped in favour of the time tab when the ticket is not checked in
                // and DateUtils.getDifference(now, ticket time) is negative, when the company
                // configuration explicitly disallows customer branch check-in, when the ticket is
                // an appointment, or when the service is virtual. Appointments get the
                // appointment-time fragment, others the time fragment, and tab 0 is disabled.
                if ((ticket.getCheckedInAt() == null && DateUtils.getDifference(new Date(), ticketTime) < 0) ||
                        (ticket.getCompany() != null && ticket.getCompany().getConfigurations() != null && ticket.getCompany().getConfigurations().getTickets() != null && ticket.getCompany().getConfigurations().getTickets().getAllowCustomerBranchCheckIn() != null && !ticket.getCompany().getConfigurations().getTickets().getAllowCustomerBranchCheckIn()) ||
                        (Boolean.TRUE.equals(ticket.isAppointment())) ||
                        (ticket.getService() != null && ticket.getService().getBookingOptions() != null && ticket.getService().getBookingOptions().virtual != null && ticket.getService().getBookingOptions().virtual.active)) {

                    if (ticket.isAppointment() != null && ticket.isAppointment()) {
                        AppointmentTimeTicketFragment timeTicketFragments = new AppointmentTimeTicketFragment();
                        selectedTicket = AppointmentTimeTicketFragment.newInstance(ticket);
                    } else {
                        TimeTicketFragment timeTicketFragment = new TimeTicketFragment();
                        selectedTicket = TimeTicketFragment.newInstance(ticket);
                    }


                    tabLayout.selectTab(tabLayout.getTabAt(1), true);
                    tabLayout.getTabAt(0).getIcon().setColorFilter(getApplicationContext().getResources().getColor(R.color.grayForText), PorterDuff.Mode.SRC_ATOP);
                    tabLayout.getChildAt(0).getTouchables().get(0).setClickable(false);
                } else {
                    // Otherwise timeUpdateFlag decides: set opens the time tab, unset shows the
                    // check-in fragment in the container and leaves the tab selection as it is.
                    if (timeUpdateFlag) {
                        if (ticket.isAppointment() != null && ticket.isAppointment()) {
                            AppointmentTimeTicketFragment timeTicketFragments = new AppointmentTimeTicketFragment();
                            selectedTicket = AppointmentTimeTicketFragment.newInstance(ticket);
                        } else {
                            TimeTicketFragment timeTicketFragment = new TimeTicketFragment();
                            selectedTicket = TimeTicketFragment.newInstance(ticket);
                        }

                        tabLayout.selectTab(tabLayout.getTabAt(1), true);
                    } else {
                        CheckInTicketFragment timeTicketFragment = new CheckInTicketFragment();
                        selectedTicket = timeTicketFragment.newInstance(ticket);
                    }
                }

                // Once checked in, the cancel tab (3) and the time tab (1) are greyed and made
                // unclickable.
                if (ticket.getCheckedInAt() != null) {
                    tabLayout.getTabAt(3).getIcon().setColorFilter(getApplicationContext().getResources().getColor(R.color.grayForText), PorterDuff.Mode.SRC_ATOP);
                    tabLayout.getChildAt(0).getTouchables().get(3).setClickable(false);

                    tabLayout.getTabAt(1).getIcon().setColorFilter(getApplicationContext().getResources().getColor(R.color.grayForText), PorterDuff.Mode.SRC_ATOP);
                    tabLayout.getChildAt(0).getTouchables().get(1).setClickable(false);
                }

                loadTicketFragment(selectedTicket);
            }

            // Tab 2's icon and label follow the booking options, with virtual taking precedence
            // over scan.
            if (ticket.getService() != null && ticket.getService().getBookingOptions() != null && ticket.getService().getBookingOptions().virtual != null && ticket.getService().getBookingOptions().virtual.active) {
                Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(getResources().getDrawable(R.drawable.ic_video_camera_black));
                Objects.requireNonNull(tabLayout.getTabAt(2)).setText(getResources().getString(R.string.vr_ticket));
            } else if (ticket.getService() != null && ticket.getService().getBookingOptions() != null && ticket.getService().getBookingOptions().scan != null && ticket.getService().getBookingOptions().scan.active) {
                Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(getResources().getDrawable(R.drawable.ic_qr_code));
                Objects.requireNonNull(tabLayout.getTabAt(2)).setText(getResources().getString(R.string.qr_code));


            } else {
                Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(getResources().getDrawable(R.drawable.ic_location));
                Objects.requireNonNull(tabLayout.getTabAt(2)).setText(getResources().getString(R.string.Directions));
            }

            // Each tab selection replaces the container fragment with one built from the ticket
            // field at that moment, so a ticket updated by a later fetch is used the next time a
            // tab is picked.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    if (tabLayout.getSelectedTabPosition() == 0) {
                        CheckInTicketFragment checkInFragments = new CheckInTicketFragment();
                        Fragment selectedTicket1 = checkInFragments.newInstance(ticket);
                        loadTicketFragment(selectedTicket1);
                    } else if (tabLayout.getSelectedTabPosition() == 1) {
                        Fragment selectedTicket2;
                        if (ticket.isAppointment() != null && ticket.isAppointment()) {
                            AppointmentTimeTicketFragment timeTicketFragments = new AppointmentTimeTicketFragment();
                            selectedTicket2 = AppointmentTimeTicketFragment.newInstance(ticket);
                        } else {
                            TimeTicketFragment timeTicketFragments = new TimeTicketFragment();
                            selectedTicket2 = TimeTicketFragment.newInstance(ticket);
                        }

                        loadTicketFragment(selectedTicket2);
                    } else if (tabLayout.getSelectedTabPosition() == 2) {
                        LocationTicketFragment locationTicketFragments = new LocationTicketFragment();
                        Fragment selectedTicket3 = LocationTicketFragment.newInstance(ticket);
                        loadTicketFragment(selectedTicket3);
                    } else if (tabLayout.getSelectedTabPosition() == 3) {
                        CancelTicketFragment cancelTicketFragments = new CancelTicketFragment();
                        Ticket ticket1 = ticket;

                        // The cancel fragment receives the ticket as Gson JSON under the "Ticket"
                        // argument key rather than through a newInstance factory.
                        Fragment selectedTicket4 = new CancelTicketFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("Ticket", Constants.gson.toJson(ticket1));
                        selectedTicket4.setArguments(bundle);
                        loadTicketFragment(selectedTicket4);
                    }


                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }


                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });


        }

        // Called last so that, for a ticket with a payment, the payment panel hides what the
        // status code above made visible.
        payment();

    }

//reciver
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // The intent's contents are ignored; any "ticket-event" just refetches the ticket by
        // ticketID.
        public void onReceive(Context context, Intent intent) {
            initLayout(null, null);
        }
    };


}
