/*
 * Loads and lists payments. onCreate sets up the toolbar, shows the progress bar and enqueues
 * getPayments on an API built by ServiceGenerator. The AuthCallBack hides the progress bar in
 * onFinish. When the status check passes and data is present, onResponse attaches a
 * HistoryPaymentAdapter over the returned list. Otherwise it shows the no_payment view, and a
 * failed status is also reported through OtherUtilises.nonCrashException and logged.
 */
package co.lorlevan.skiplino.Activities.Payments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.Toolbar;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.Models.Payments;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.R;

import com.orhanobut.logger.Logger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentHistoryActivity extends BaseActivity {
    public RecyclerView HistoryPaymentRecyclerView;
    public List<Payments> paymentsArrayList;
    public HistoryPaymentAdapter historyTicketAdapter;
    public ProgressBar ProgressBar;
    public LinearLayout no_payment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        toolbar = new Toolbar(this.findViewById(android.R.id.content), this);
        toolbar.setEmptyToolbar(getResources().getString(R.string.MyPayments));
        HistoryPaymentRecyclerView = findViewById(R.id.HistoryPaymentRecyclerView);
        ProgressBar = findViewById(R.id.ProgressBar);
        no_payment = findViewById(R.id.no_payment);
        // Starting state: the spinner is visible and the empty view is hidden until the response
        // decides which one stays.
        ProgressBar.setVisibility(View.VISIBLE);
        no_payment.setVisibility(View.GONE);
        SkiplinoCustomerApi api = ServiceGenerator.createService(SkiplinoCustomerApi.class);
        // The call runs asynchronously, and the callback is bound to this activity through
        // AuthCallBack.
        Call<RestResponse<List<Payments>>> request = api.getPayments();
        request.enqueue(new AuthCallBack<RestResponse<List<Payments>>>(PaymentHistoryActivity.this) {
            @Override
            public void onFinish() {
                ProgressBar.setVisibility(View.GONE);

            }

            @Override
            public void onResponse(Response<RestResponse<List<Payments>>> response, Call<RestResponse<List<Payments>>> call) {
                // Only a 200 status goes on to read the body. Any other status goes to the error
                // branch.
                if (checkStatusCode(200)) {
                    // An empty list is a normal result: it only shows no_payment and is not
                    // reported as an error.
                    if (!response.body().getData().isEmpty()) {
                        paymentsArrayList = response.body().getData();

                        // The adapter and layout manager are created only once data has arrived,
                        // so the RecyclerView has no adapter before then.
                        historyTicketAdapter = new HistoryPaymentAdapter(PaymentHistoryActivity.this, paymentsArrayList);
                        HistoryPaymentRecyclerView.setLayoutManager(new LinearLayoutManager(PaymentHistoryActivity.this));
                        HistoryPaymentRecyclerView.setAdapter(historyTicketAdapter);
                        HistoryPaymentRecyclerView.setVisibility(View.VISIBLE);

                    } else {
                        no_payment.setVisibility(View.VISIBLE);
                    }
                } else {
                    no_payment.setVisibility(View.VISIBLE);
                    // The report includes the request's string form, which identifies the call
                    // that failed.
                    OtherUtilises.nonCrashException(PaymentHistoryActivity.this, new Exception("some thing goes wrong #PaymentHistoryActivity"), "some thing goes wrong #PaymentHistoryActivity", call.request().toString());
                    Logger.w("some thing goes wrong #PaymentHistoryActivity");
                }

            }


        });
    }
}
