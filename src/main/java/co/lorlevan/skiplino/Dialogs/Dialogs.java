/*
 * Builds and shows the app's custom dialogs over an activity: error, info, question and two-button
 * prompts, a loading indicator, a queue picker that opens booking, a company contact-channel list,
 * a post-service rating form, a saved-time share dialog and a booking confirmation. Each builder
 * method assigns its new dialog to one static field, so dismissDialog and many listeners act on
 * whichever dialog was built last, and noDataDialog and RateDialog read that field to avoid
 * stacking. Several methods cast the context to Activity or BaseActivity, so it must be one. A
 * submitted rating of 4 or more leads to the Play in-app review and then to the share dialog.
 */
package co.lorlevan.skiplino.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.Activities.Booking.BookingActivity;
import co.lorlevan.skiplino.Activities.Booking.bookingData;
import co.lorlevan.skiplino.Activities.Main.MainActivity;
import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Models.BaseModel;
import co.lorlevan.skiplino.Models.Company;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.ActiveTicketList;
import co.lorlevan.skiplino.StaticData.HistoryTicketList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.bridabex.common.util.Validator;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class Dialogs {
    /**
     * Used to inflate views and, once cast to Activity or BaseActivity, to check the lifecycle,
     * start activities and receive results; a non-activity context makes those casts throw
     * ClassCastException.
     */
    public Context context;
    /**
     * Static, so it is shared by every Dialogs instance: each builder overwrites it. dismissDialog
     * and the listeners that read it act on the newest dialog, which may not be the one whose
     * button was pressed.
     */
    public static Dialog dialog;

    public Dialogs(Context context) {
        this.context = context;
    }


    /**
     * Shows the no-network error only while no tracked dialog is showing, so repeated connectivity
     * failures don't stack dialogs. Closing that error also backs out of the activity.
     */
    public void noDataDialog() {
        if( !(dialog != null && dialog.isShowing()) ) {
            ErrorDialog(context.getString(R.string.sorry), context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), true);
        }
    }

    /**
     * The close button first runs dismissDialog, which closes whatever the shared field holds at
     * that moment. When FinishActivity is true it then calls onBackPressed on the context's
     * activity.
     */
    public void ErrorDialog(String title, String msg, boolean FinishActivity) {
        dialog = new Dialog(context);
        // The transparent window background lets the layout draw its own shape in place of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature must come before setContentView, because window features cannot be
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses don't close it and only the button does.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_error);

        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.msg)).setText(msg);

        Button btnClose = dialog.findViewById(R.id.btn_cancel);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (FinishActivity)
                    ((Activity) context).onBackPressed();
            }
        });
        // Showing on a finishing activity would fail with a bad window token, so the dialog is
        // built but never shown in that case.
        if (!((Activity)context).isFinishing())
        {
            //show dialog
            dialog.show();
        }
    }

    /**
     * Uses the error layout, but a title or message that is blank after trimming is hidden rather
     * than shown empty; for example, a title of "  " trims to length 0 and its view becomes GONE.
     * A null title or msg throws at trim before the dialog shows.
     */
    public void InfoDialog(String title, String msg) {
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCanceledOnTouchOutside(false);

        TextView txtTitle = ((TextView) dialog.findViewById(R.id.title));
        txtTitle.setText(title);

        TextView txtMsg = ((TextView) dialog.findViewById(R.id.msg));
        txtMsg.setText(msg);

        if(title.trim().length() == 0) {
            txtTitle.setVisibility(View.GONE);
        }

        if(msg.trim().length() == 0) {
            txtMsg.setVisibility(View.GONE);
        }

        Button btnClose = dialog.findViewById(R.id.btn_cancel);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        // Besides finishing, a destroyed activity is also excluded, since either state can no
        // longer host a window.
        if(context != null && !((Activity)context).isFinishing() && !((Activity)context).isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Neither button dismisses the dialog by itself, so the supplied listeners must call
     * dismissDialog. A null title hides the title view, while an empty string leaves it visible
     * and blank. A null okText keeps the layout's default label.
     */
    public void QuestionDialog(String title, String msg, View.OnClickListener dismiss, View.OnClickListener Listener, String okText) {
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_question);

        TextView txtTitle = ((TextView) dialog.findViewById(R.id.title));
        if (title != null)
            txtTitle.setText(title);
        else
            txtTitle.setVisibility(View.GONE);

        TextView txtMsg = ((TextView) dialog.findViewById(R.id.msg));
        // Mode 1 is inter-word justification, which only exists from API 26; older versions keep
        // the default alignment.
        if (Build.VERSION.SDK_INT >= 26) {
            txtMsg.setJustificationMode(1);
        }
        txtMsg.setText(msg);

        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(dismiss);

        Button btnOk = dialog.findViewById(R.id.btn_ok);
        if (okText != null)
            btnOk.setText(okText);
        btnOk.setOnClickListener(Listener);

        if(context != null && !((Activity)context).isFinishing() && !((Activity)context).isDestroyed())
            dialog.show();
    }

    /**
     * Each button appears only when its key argument is set. A null dismiss listener makes cancel
     * INVISIBLE, and a null okText makes OK GONE. dismissTxt and Listener are used only alongside
     * those arguments.
     */
    public void CustomDialogWith2Btn(String title, String msg, View.OnClickListener dismiss, String dismissTxt, View.OnClickListener Listener, String okText) {
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_question);

        TextView txtTitle = ((TextView) dialog.findViewById(R.id.title));
        if (txtTitle != null && title != null && !title.isEmpty()) {
            txtTitle.setText(title);
            txtTitle.setVisibility(View.VISIBLE);
        } else if ((txtTitle != null && title == null) || title.isEmpty())
            txtTitle.setVisibility(View.GONE);

        TextView txtMsg = ((TextView) dialog.findViewById(R.id.msg));
        if (Build.VERSION.SDK_INT >= 26) {
            txtMsg.setJustificationMode(1);
        }
        txtMsg.setText(msg);

        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        // setTextSize with a bare number is read in scaled pixels, so both buttons follow the
        // user's font scale.
        btnCancel.setTextSize(14);
        if (dismiss != null) {
            btnCancel.setText(dismissTxt);
            btnCancel.setOnClickListener(dismiss);
        }else {
            // INVISIBLE still takes up its space in the layout, unlike the GONE used for the OK
            // button below.
            btnCancel.setVisibility(View.INVISIBLE);
        }

        Button btnOk = dialog.findViewById(R.id.btn_ok);
        btnOk.setTextSize(14);
        if (okText != null) {
            btnOk.setText(okText);
            btnOk.setOnClickListener(Listener);
        }else {
            btnOk.setVisibility(View.GONE);
        }

        if(context != null && !((Activity)context).isFinishing() && !((Activity)context).isDestroyed())
            dialog.show();
    }

    /**
     * Has no button and cannot be cancelled, so it stays until dismissDialog runs while it is
     * still the current dialog. If another dialog is built first, the shared field moves on and
     * this one has no handle left to close it.
     */
    public void showLoadingDialog(String msg) {
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_loading);

        ((TextView) dialog.findViewById(R.id.msg)).setText(msg);

        if (context != null && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed())
            dialog.show();
    }

    /**
     * Closes only the dialog most recently assigned by any instance. It does nothing before the
     * first dialog is built.
     */
    public void dismissDialog() {
        //dismiss the current dialog
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Lists the service's queues by name and opens BookingActivity for the tapped one. A row's
     * position indexes straight into service.getQueues(), because dataList is built in the same
     * order with no filtering, so the queue list must not change while the dialog is open.
     */
    public void selectQueue(Service service) {

        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_list);

        TextView Title = dialog.findViewById(R.id.Title);
        Title.setVisibility(View.VISIBLE);
        Title.setText(context.getResources().getString(R.string.SelectYourQueue));

        List<Map<String, String>> dataList = new ArrayList<>();
        for (BaseModel queue: service.getQueues()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", Validator.upperCaseFirstLetter(queue.name));
            dataList.add(map);
        }

        // Binds each row map's "name" value to the row layout's text1 view.
        String[] from = {"name"};
        int[] to = {android.R.id.text1};
        SimpleAdapter adapter = new SimpleAdapter(context, dataList, R.layout.cell_select_queue, from, to);

        ListView listView = dialog.findViewById(R.id.recycler_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The booking screen receives the branch, service and queue ids plus the names and
                // logo to display. Source is fixed to "search" for this path.
                Intent intent = new Intent(context, BookingActivity.class);
                intent.putExtra("BranchID", service.getBranch().id);
                intent.putExtra("ServiceID", service.id);
                intent.putExtra("QueueID", service.getQueues().get(position).id);
                intent.putExtra("BranchName", service.getBranch().name);
                intent.putExtra("CompanyName", service.getCompany().name);
                intent.putExtra("CompanyLogo", service.getCompany().getLogo());
                intent.putExtra("Source", "search");
                context.startActivity(intent);
                // Runs after startActivity, so the picker closes behind the booking screen.
                dismissDialog();
            }
        });

        if(context != null && !((Activity)context).isFinishing() && !((Activity)context).isDestroyed())
            dialog.show();
    }

    /**
     * The close button runs only the given listener, so the dialog stays open unless that listener
     * dismisses it.
     */
    public void ErrorDialog(String title, String msg, View.OnClickListener Listener) {
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_error);

        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.msg)).setText(msg);

        Button btnClose = dialog.findViewById(R.id.btn_cancel);
        btnClose.setOnClickListener(Listener);

        if(context != null && !((Activity)context).isFinishing() && !((Activity)context).isDestroyed())
            dialog.show();
    }

    /**
     * Builds one row per usable channel and skips any that are inactive, have a null or empty
     * value, or are named phone. Tapping email opens a mail chooser; tapping any other row opens
     * its value as a URL in a Custom Tab.
     */
    public void CompanyChannels(ArrayList<Company.Channel> Channels) {

        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_company_channels);

        List<Map<String, String>> dataList = new ArrayList<>();
        for (int i=0; i < Channels.size(); i++) {
            if (!Channels.get(i).isActive() || Channels.get(i).getValue() == null || Channels.get(i).getValue().isEmpty())
                continue;

            HashMap<String, String> map = new HashMap<>();
            // The comparison is case-sensitive, so only the exact name "phone" is left out.
            if (Channels.get(i).getName().equals("phone"))
                continue;
            else
                map.put("name", Validator.upperCaseFirstLetter(Channels.get(i).getName()));

            map.put("value",  Channels.get(i).getValue());

            // Icons are stored as drawable resource ids
            switch (Channels.get(i).getName()) {
                case "facebook":
                    map.put("image", String.valueOf(R.drawable.ic_facebook));
                    break;
                case "email":
                    map.put("image", String.valueOf(R.drawable.ic_email));
                    break;
                case "instagram":
                    map.put("image", String.valueOf(R.drawable.ic_instagram));
                    break;
                case "twitter":
                    map.put("image", String.valueOf(R.drawable.ic_twitter));
                    break;
                case "youtube":
                    map.put("image", String.valueOf(R.drawable.ic_youtube));
                    break;
                case "snapchat":
                    map.put("image", String.valueOf(R.drawable.ic_snapchat));
                    break;
                case "linkedin":
                    map.put("image", String.valueOf(R.drawable.ic_linkedin));
                    break;
            }
            // Email rows are inserted at index 0. With several email channels, the last one
            // processed ends up first and the others keep input order.
            if (Channels.get(i).getName().equals("email"))
                dataList.add(0, map);
            else
                dataList.add(map);
        }

        String[] from = {"name", "image"};
        int[] to = {R.id.name, R.id.image};
        SimpleAdapter adapter = new SimpleAdapter(context, dataList, R.layout.cell_channel, from, to);

        ListView listView = dialog.findViewById(R.id.recycler_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row type is recovered from the stored display name, compared without regard
                // to case.
                if(dataList.get(position).get("name").equalsIgnoreCase("email")){
                    try {
                        // A mailto URI with ACTION_SENDTO restricts the chooser to apps that
                        // handle email addresses.
                        Uri uri = Uri.parse("mailto:"+dataList.get(position).get("value"))
                                .buildUpon()
                                .build();

                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);

                        context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    }catch (Exception e) {
                        // This error dialog replaces the shared field, so the channel list stays
                        // open but is no longer what dismissDialog closes.
                        new Dialogs(context).ErrorDialog(context.getResources().getString(R.string.sorry), context.getResources().getString(R.string.Unknown_error_occurred_while_processing_your_request), false);
                    }
                }else {
                    try {
                        Uri uri = Uri.parse(dataList.get(position).get("value"))
                                .buildUpon()
                                .build();
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        CustomTabColorSchemeParams.Builder defaultColorSchemeBuilder =
                                new CustomTabColorSchemeParams.Builder();
                        final Bundle sessionExtras = new Bundle();
                        // The intent was just created with no extras, so this branch always runs
                        // and puts a null session binder.
                        if (!intent.hasExtra(CustomTabsIntent.EXTRA_SESSION)) {
                            final Bundle session = new Bundle();
                            session.putBinder(CustomTabsIntent.EXTRA_SESSION, null);
                            intent.putExtras(session);
                        }

                        intent.putExtra(CustomTabsIntent.EXTRA_ENABLE_INSTANT_APPS, true);
                        if (sessionExtras != null) {
                            intent.putExtras(sessionExtras);
                        }
                        intent.putExtra(CustomTabsIntent.EXTRA_SHARE_STATE,
                                CustomTabsIntent.SHARE_STATE_DEFAULT);

                        // Carries the prepared intent's extras into a CustomTabsIntent from
                        // its Builder. Any failure to launch lands in the error dialog.
                        final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.intent.putExtras(intent);
                        customTabsIntent.launchUrl(context, uri);
                    }catch (Exception e) {
                        // Covers any failure, including a value that is not a launchable URL,
                        // without closing the activity.
                        new Dialogs(context).ErrorDialog(context.getResources().getString(R.string.sorry), context.getResources().getString(R.string.Unknown_error_occurred_while_processing_your_request), false);
                    }
                }

            }
        });

        // No null check here; the context was already used to build the dialog above.
        if(!((Activity)context).isFinishing() && !((Activity)context).isDestroyed())
            dialog.show();

    }

    /**
     * Shows the rating form only for a DONE ticket with no feedback yet, and only while no tracked
     * dialog is showing. Submitting needs at least one star. It sends the rounded rating and the
     * review text, and on success records analytics, stores a copy with the feedback in the
     * history list and, for 4 or more, starts the in-app review. Exceptions while building are
     * printed, so the form simply doesn't appear.
     */
    public void RateDialog(final Ticket ticket) {
        try {
            // A null status throws here and lands in the outer catch, so no dialog is shown.
            if (!ticket.getStatus().equals(Ticket.Status.DONE) || ticket.getFeedback() != null)
                return;
            if (dialog != null && dialog.isShowing())
                return;

            if (context == null) {
                return;
            }

            dialog = new Dialog(context);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_rate);

            ((TextView) dialog.findViewById(R.id.CompanyName)).setText(ticket.getCompany().name + "?");
            ((TextView) dialog.findViewById(R.id.BranchName)).setText(ticket.getBranch().name);
            ((TextView) dialog.findViewById(R.id.ServiceName)).setText(ticket.getService().name);
            dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog here is the static field, not a local, so this closes whichever
                    // dialog is current.
                    if (context != null && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing())
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                }
            });

            String time = DateUtils.formatDate(ticket.getTime(), Constants.DATE_TIME_FORMAT_12H);
            ((TextView) dialog.findViewById(R.id.time)).setText(time);

            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_skiplino_white)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .dontTransform();

            // Glide.with throws for a destroyed activity, so the logo is loaded only while the
            // activity is alive.
            if (!((BaseActivity) context).isDestroyed() && !((BaseActivity) context).isFinishing())
                Glide.with(context)
                        .load(ticket.getCompany().getLogo())
                        .apply(options)
                        .into((ImageView) dialog.findViewById(R.id.CompanyLogo));

            final TextView review = dialog.findViewById(R.id.review);
            final RatingBar myRatingBar = dialog.findViewById(R.id.myRatingBar);
            // Starting at zero lets the submit check below detect that no star was chosen.
            myRatingBar.setRating(0);
            dialog.findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        // With no stars selected, a platform alert is shown and the handler
                        // returns before any request is sent.
                        if (myRatingBar.getRating() == 0) {
                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                            alertDialog.setTitle(context.getResources().getString(R.string.sorry));
                            alertDialog.setMessage(context.getResources().getString(R.string.rating_allowed_validation));
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                            return;
                        }

                        // Swapping the button for the progress bar removes the submit button while
                        // the request is in flight.
                        ProgressBar progressBar = dialog.findViewById(R.id.ProgressBar);
                        Button btnRate = dialog.findViewById(R.id.btn_set);
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                        if (btnRate != null)
                            btnRate.setVisibility(View.GONE);
                    }
                    SkiplinoCustomerApi service = ServiceGenerator.createService(SkiplinoCustomerApi.class);
                    // Math.round turns the bar's float into an int; for example, 3.5 stars is sent
                    // as 4, and that rounded value also decides the review prompt below.
                    service.sendFeedback(ticket.getId(), ticket.getCompany().id, Math.round(myRatingBar.getRating()), review.getText().toString()).enqueue(new AuthCallBack<RestResponse>() {
                        @Override
                        public void onFailure(Throwable t, Call<RestResponse> call) {
                            // On network failure the form closes and the feedback is not kept
                            // locally.
                            Toast.makeText(context, context.getResources().getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }

                        @Override
                        public void onResponse(Response<RestResponse> response, Call<RestResponse> call) {
                            // Only this branch records feedback; any other outcome shows a generic
                            // error toast and closes the form.
                            if (checkStatusCode(200)) {
                                dialog.dismiss();

                                try {
                                    // The feedback is set on the clone, which then replaces the
                                    // original ticket in HistoryTicketList.
                                    final Ticket finalticket = (Ticket) ticket.clone();

                                    // Analytics.data is a static map filled between createDataMap
                                    // and sendEvent, so these calls must stay in that order.
                                    Analytics.createDataMap();
                                    Analytics.data.put("company_id", ticket.getCompany().id);
                                    Analytics.data.put("company_name", ticket.getCompany().name);
                                    Analytics.data.put("branch_id", ticket.getBranch().id);
                                    Analytics.data.put("branch_name", ticket.getBranch().name);
                                    Analytics.data.put("service_id", ticket.getService().id);
                                    Analytics.data.put("service_name", ticket.getService().name);
                                    Analytics.data.put("ticket_id", ticket.getId());
                                    // The rating is sent as a string with a trailing space; for
                                    // example, 4 becomes "4 ".
                                    Analytics.data.put("rating", Math.round(myRatingBar.getRating()) + " ");
                                    Analytics.sendEvent(context, "rate_service", "");

                                    finalticket.createFeedback().setFeedback(Math.round(myRatingBar.getRating()), review.getText().toString());
                                    HistoryTicketList.update(ticket, finalticket);

                                    // Ratings that round below 4 stop here with no review prompt
                                    // and no share dialog.
                                    if (Math.round(myRatingBar.getRating()) >= 4) {
                                        final Dialogs dialogs = new Dialogs(context);
                                        final Ticket ticket1 = ticket;

                                        // Falls back to the activity context when no application
                                        // context is available.
                                        Context applicationContext = context.getApplicationContext();
                                        if (applicationContext == null) {
                                            applicationContext = context;
                                        }
                                        com.google.android.play.core.review.ReviewManager manager = ReviewManagerFactory.create(applicationContext);
                                        Task<ReviewInfo> request = manager.requestReviewFlow();
                                        request.addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(@NonNull Task task) {
                                                if (task.isSuccessful()) {
                                                    // We can get the ReviewInfo object
                                                    ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
                                                    String REST_BASE_URL = Constants.REST_BASE_URL;
                                                    Task<Void> flow = manager.launchReviewFlow((BaseActivity) dialogs.context, reviewInfo);
                                                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            // Continue with the share dialog whatever the review flow's outcome
                                                            new Dialogs(dialogs.context).ShareSavedTimeDialog(ticket1);
                                                        }
                                                    });
                                                } else {
                                                    // If review info cannot be obtained, the user goes
                                                    // straight to the share dialog.
                                                    new Dialogs(dialogs.context).ShareSavedTimeDialog(ticket1);
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure after the success response, such as cloning or
                                    // analytics, is printed and the current dialog is closed.
                                    dialog.dismiss();
                                }
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.Unknown_error_occurred_while_processing_your_request), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        }
                    });

                }
            });

            if (!((BaseActivity) context).isFinishing() && !((BaseActivity) context).isDestroyed())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the minutes the ticket saved, along with four share buttons. Each button writes
     * ShareTimeSave's bitmap as a PNG to images/image.png in the cache, exposes it through the
     * app's FileProvider, and hands the content URI to Facebook Stories, Instagram Stories, a
     * generic send chooser or Twitter. Every share overwrites that same file.
     */
    public void ShareSavedTimeDialog(final Ticket ticket) {
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_share_saved_time);

        Date now = new Date();
        Date end;
        // A missing calculation or a waiting time under 120000 ms goes to the fixed branch;
        // otherwise the waiting time itself is passed to addToDate.
        if (ticket.getCalculated() == null || ticket.getCalculated().getWaitingTime() < 120000) {
            end = DateUtils.addToDate(now, 2, 60000);
        } else {
            end = DateUtils.addToDate(now, ticket.getCalculated().getWaitingTime(), 1);
        }
        // Only the difference from now is shown, so the displayed value is exactly what addToDate
        // added.
        long diff = end.getTime() - now.getTime();


        // toMinutes truncates, so 359999 ms shows as 5. String.format uses the default locale, so
        // the digits follow the device locale.
        String timeSaved = String.format("%d", TimeUnit.MILLISECONDS.toMinutes(diff));

        ((TextView) dialog.findViewById(R.id.timeSaved)).setText(timeSaved + " " + context.getResources().getString(R.string.minutes));

        // Built once when the dialog opens, and all four buttons read its bitmap, text and
        // activity.
        final ShareTimeSave shareTimeSave = new ShareTimeSave(ticket, (Activity) context);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.ShareToFaceBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Write the share image to the cache so it can be exposed through the FileProvider
                try {
                    // If writing fails, the exception is ignored and sharing continues with
                    // whatever file is at that path.
                    File cachePath = new File(shareTimeSave.activity.getCacheDir(), "images");
                    cachePath.mkdirs();
                    FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
                    shareTimeSave.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                } catch (Exception e) {
                }
                File imagePath = new File(shareTimeSave.activity.getCacheDir(), "images");
                File newFile = new File(imagePath, "image.png");
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                Uri contentUri = FileProvider.getUriForFile(shareTimeSave.activity, "co.lorlevan.skiplino.fileprovider", newFile);

                Intent intent = new Intent("com.facebook.stories.ADD_TO_STORY");
                intent.setType("image/png");
                intent.putExtra("com.facebook.platform.extra.APPLICATION_ID", shareTimeSave.activity.getResources().getString(R.string.facebook_app_id));
                intent.putExtra("interactive_asset_uri", contentUri);
                intent.putExtra("top_background_color", shareTimeSave.ticket.getCompany().getColor());
                intent.putExtra("bottom_background_color", shareTimeSave.ticket.getCompany().getColor());
                // This intent carries no grant flag, so read access is granted explicitly to the
                // target package.
                shareTimeSave.activity.grantUriPermission("com.facebook.katana", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A null result means no installed activity handles the story action, so a toast
                // is shown instead of launching.
                if (shareTimeSave.activity.getPackageManager().resolveActivity(intent, 0) != null) {
                    // Request code 0 sends any result back to this activity's onActivityResult.
                    shareTimeSave.activity.startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(shareTimeSave.activity, "You don't seem to have Facebook installed on this device", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.findViewById(R.id.ShareToInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    File cachePath = new File(shareTimeSave.activity.getCacheDir(), "images");
                    cachePath.mkdirs();
                    FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
                    shareTimeSave.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                } catch (Exception e) {
                }
                File imagePath = new File(shareTimeSave.activity.getCacheDir(), "images");
                File newFile = new File(imagePath, "image.png");
                Uri contentUri = FileProvider.getUriForFile(shareTimeSave.activity, "co.lorlevan.skiplino.fileprovider", newFile);

                Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
                intent.setType("image/png");
                intent.putExtra("interactive_asset_uri", contentUri);
                intent.putExtra("top_background_color", shareTimeSave.ticket.getCompany().getColor());
                intent.putExtra("bottom_background_color", shareTimeSave.ticket.getCompany().getColor());
                // As with Facebook, read access is granted to the target package because the
                // intent has no grant flag.
                shareTimeSave.activity.grantUriPermission("com.instagram.android", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (shareTimeSave.activity.getPackageManager().resolveActivity(intent, 0) != null) {
                    shareTimeSave.activity.startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(shareTimeSave.activity, "You don't seem to have Instagram installed on this device", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.findViewById(R.id.ShareToOther).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    File cachePath = new File(shareTimeSave.activity.getCacheDir(), "images");
                    cachePath.mkdirs();
                    FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
                    shareTimeSave.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                } catch (Exception e) {
                }
                File imagePath = new File(shareTimeSave.activity.getCacheDir(), "images");
                File newFile = new File(imagePath, "image.png");
                Uri contentUri = FileProvider.getUriForFile(shareTimeSave.activity, "co.lorlevan.skiplino.fileprovider", newFile);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // With an unknown recipient, the grant flag travels on the intent, and
                // createChooser copies it to the chooser intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_TEXT, shareTimeSave.ShareText);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareTimeSave.activity.startActivity(Intent.createChooser(intent, "Share via..."));
            }
        });
        dialog.findViewById(R.id.ShareToTwt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    File cachePath = new File(shareTimeSave.activity.getCacheDir(), "images");
                    cachePath.mkdirs();
                    FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
                    shareTimeSave.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                } catch (Exception e) {
                }
                try {
                    File imagePath = new File(shareTimeSave.activity.getCacheDir(), "images");
                    File newFile = new File(imagePath, "image.png");
                    Uri contentUri = FileProvider.getUriForFile(shareTimeSave.activity, "co.lorlevan.skiplino.fileprovider", newFile);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, shareTimeSave.ShareText);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    intent.setType("image/jpeg");

                    // Prefer the Twitter composer directly, otherwise let the user choose
                    boolean resolved = false;
                    List<ResolveInfo> matches = shareTimeSave.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo info : matches) {
                        // A match on the composer's exact class name makes the intent explicit and
                        // skips the chooser.
                        if (info.activityInfo.name.equals("com.twitter.composer.ComposerActivity")) {
                            ActivityInfo activityInfo = info.activityInfo;
                            intent.setClassName(activityInfo.packageName, activityInfo.name);
                            resolved = true;
                            break;
                        }
                    }
                    shareTimeSave.activity.startActivity(resolved ? intent : Intent.createChooser(intent, "Choose one"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(shareTimeSave.activity, "You don't seem to have Twitter installed on this device", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The share analytics event is sent only when the dialog is actually shown, not when the
        // activity is finishing.
        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            dialog.show();

            Analytics.createDataMap();
            Analytics.data.put("company_id", ticket.getCompany().id);
            Analytics.data.put("company_name", ticket.getCompany().name);
            Analytics.data.put("branch_id", ticket.getBranch().id);
            Analytics.data.put("branch_name", ticket.getBranch().name);
            Analytics.data.put("service_id", ticket.getService().id);
            Analytics.data.put("service_name", ticket.getService().name);
            Analytics.data.put("ticket_id", ticket.getId());
            Analytics.sendEvent(context, "show_share_dialog", "");
        }
    }

    /**
     * Confirms a booking by showing the company, branch, ticket number, booked time and service.
     * Both the close button and any other dismissal clear the shared active-ticket list, notify
     * its observers and start MainActivity with CLEAR_TOP. The ticket supplies only the number;
     * the time and service come from bookingData.
     */
    public void AfterBookingDialog(Ticket ticket, String companyName, String logo, String branchName, final bookingData bookingData) {
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_booking_complete);

        ((TextView) dialog.findViewById(R.id.CompanyName)).setText(companyName);
        ((TextView) dialog.findViewById(R.id.BranchName)).setText(branchName);

        ImageView imageView = dialog.findViewById(R.id.CompanyLogo);
        // An empty logo skips loading, while a null logo throws here.
        if (!logo.isEmpty())
            Glide.with(context.getApplicationContext())
                    .load(logo)
                    .into(imageView);

        ((TextView) dialog.findViewById(R.id.ticket_no)).setText(ticket.getTicketNumber());

        // Formats as a 12-hour time with AM or PM, followed by the day and the short month name,
        // in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a, dd MMM", Locale.getDefault());
        ((TextView) dialog.findViewById(R.id.booked_for)).setText(DateUtils.formatDate(bookingData.selectedTime.getTime(), sdf));

        ((TextView) dialog.findViewById(R.id.service)).setText(bookingData.selectedService.name);


        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener set below is cleared first, so the close button runs only
                // these lines.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // getValue can be null before the list is first set. Clearing changes the held
                // list in place, and notifyObserver is then called on the same list holder.
                List<Ticket> allList = ActiveTicketList.list.getValue();
                if (allList != null)
                    allList.clear();

                ActiveTicketList.Companion.notifyObserver(ActiveTicketList.list);
                context.startActivity(intent);
            }
        });

        // Runs for every dismissal other than the close button, including a back press and a
        // dismissDialog call from elsewhere while this is the current dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                List<Ticket> allList = ActiveTicketList.list.getValue();
                if (allList != null)
                    allList.clear();

                ActiveTicketList.Companion.notifyObserver(ActiveTicketList.list);
                context.startActivity(intent);
            }
        });

        // Only the finishing state is checked before showing.
        if (!((Activity) context).isFinishing())
            dialog.show();
    }

}
