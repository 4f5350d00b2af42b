/*
 * Hosts the booking wizard for one branch. onCreate reads the launch extras, sets up the toolbar
 * and list, then asks the server for the branch's service groups. A successful answer creates
 * bookingStepsAdapter, which from then on runs the step flow on the same RecyclerView. Failed or
 * empty answers are reported through nonCrashException and shown as error dialogs. The adapter
 * field stays null until that answer arrives, so a permission result that comes in earlier is not
 * forwarded.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.Toolbar;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.GroupOfServices;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.R;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The booking wizard of one branch. It loads the branch's queues with their services and shows
 * them as steps (bookingStepsAdapter). Extras: BranchID, BranchName, CompanyName, CompanyLogo,
 * optional QueueID and ServiceID to preselect, and Source, the screen that started the booking
 * (sent with the booking analytics event).
 */
public class BookingActivity extends BaseActivity {

    /**
     * branchID is sent as-is with the groups request, so it is null when the activity was started
     * without extras.
     */
    public String branchID, QueueID, ServiceID;
    /**
     * These start as empty strings, and getString with a default of "" also gives "" for a missing
     * key, so the toolbar title and the adapter never get null names from this screen.
     */
    public String BranchName = "", CompanyName = "", CompanyLogo = "";
    public String AnalyticsSource;
    public List<GroupOfServices> groupOfServicesList;
    /**
     * The custom-field input that has the focus, cleared when a step opens or closes.
     */
    public EditText edittext;
    public RecyclerView recyclerView;
    public ProgressBar loading;
    public bookingStepsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        Bundle extras = getIntent().getExtras();
        // With no extras at all, every field keeps its default.
        if (extras != null) {
            AnalyticsSource = extras.getString("Source");
            branchID = extras.getString("BranchID");
            QueueID = extras.getString("QueueID");
            ServiceID = extras.getString("ServiceID");
            BranchName = extras.getString("BranchName", "");
            CompanyName = extras.getString("CompanyName", "");
            CompanyLogo = extras.getString("CompanyLogo", "");
        }

        // The toolbar is built after the extras are read, because its title is CompanyName.
        toolbar = new Toolbar(findViewById(android.R.id.content), this);
        toolbar.setEmptyToolbar(CompanyName);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loading = findViewById(R.id.loading);

        loadGroupsOfServices();
    }

    public void loadGroupsOfServices() {
        loading.setVisibility(View.VISIBLE);
        SkiplinoCustomerApi skiplinoCustomerApi = ServiceGenerator.createService(SkiplinoCustomerApi.class);
        skiplinoCustomerApi.getGroupsFromBranch(branchID, OtherUtilises.getLang()).enqueue(new AuthCallBack<RestResponse<List<GroupOfServices>>>(this) {
            @Override
            public void onResponse(Response<RestResponse<List<GroupOfServices>>> response, Call<RestResponse<List<GroupOfServices>>> call) {
                // The answer can arrive after the screen has closed. Returning here avoids
                // building an adapter or opening a dialog on a finishing or destroyed activity.
                if (isFinishing() || isDestroyed())
                    return;
                // Success needs HTTP 200, a non-empty response and at least one group. A 200 with
                // an empty list goes to the error branch.
                if (checkStatusCode(HttpURLConnection.HTTP_OK) && !isEmptyResponse() && getBody().getData().size() > 0) {
                    groupOfServicesList = getBody().getData();
                    adapter = new bookingStepsAdapter(BookingActivity.this, CompanyName, CompanyLogo, BranchName, groupOfServicesList, recyclerView);
                    recyclerView.setAdapter(adapter);
                } else {
                    // A null server message falls back to the no_available_services text, which is
                    // then both reported and shown.
                    String message = getBody().getMessage() != null ? getBody().getMessage() : getString(R.string.no_available_services);
                    processWarningException(call, new Exception(message), message);
                    new Dialogs(BookingActivity.this).ErrorDialog(getString(R.string.sorry), message, true);
                }
            }

            @Override
            public void onFailure(Throwable t, Call<RestResponse<List<GroupOfServices>>> call) {
                // The base failure handling runs before the finishing check, so it runs even when
                // the screen is already closed.
                super.onFailure(t, call);
                if (isFinishing() || isDestroyed())
                    return;
                processWarningException(call, new Exception("No network available, please check your WiFi or Data connection"), getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection));
                new Dialogs(BookingActivity.this).noDataDialog();
            }

            @Override
            public void onFinish() {
                // Unlike the other two handlers, this has no finishing check, so the loading bar
                // is hidden in every case.
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reports a request that did not give the expected answer, without crashing.
     */
    public void processWarningException(Call call, Exception exception, String message) {
        // The request's toString is sent as the description of the failed call.
        sendException(call.request().toString(), exception, message);
    }

    public void sendException(String request, Exception exception, String message) {
        OtherUtilises.nonCrashException(this, exception, message, request);
    }

    /**
     * Answer to the camera and microphone request (24323) that a virtual service asks for; the
     * service step waits on permissionlistenr.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Before the groups load, adapter is null and the result is dropped.
        if (requestCode == 24323 && adapter != null) {
            // An empty grantResults array counts as denied. Otherwise one denial makes the whole
            // result false, so for example GRANTED then DENIED gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            adapter.permissionlistenr.setValue(granted);
        }
    }
}
