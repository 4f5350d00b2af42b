/*
 * Shows a company's branches as expandable rows, each loading its full branch record over the
 * network when bound. onBindViewHolder sets the name, then calls getBranchByID with the user's
 * location, language and country. On success it writes the returned branch back into the list and,
 * if the row still shows that position, fills the open or closed status and a nested services list
 * built by ServicesAdapter. The arrow collapses or expands that services list; tapping the branch
 * row sends analytics and opens BranchActivity. The callbacks cast context to BaseActivity and
 * check isDestroyed and isFinishing before touching the UI, so the adapter needs an activity of
 * that type.
 */
package co.lorlevan.skiplino.Activities.Company;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.LocationService;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.TimingGroup;
import co.lorlevan.skiplino.R;

import com.orhanobut.logger.Logger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ExpandableBranchAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<Branch> BranchList;

    /**
     * The list is written to from network responses as well as read, so it must allow set() at
     * each bound position.
     */
    public ExpandableBranchAdapter(Context context, List<Branch> BranchList) {

        this.BranchList = BranchList;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return BranchList.size();
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        final ViewHolders holders = (ViewHolders) holder;
        holders.BranchName.setText(BranchList.get(position).name);

        // Final so the request below can use it.
        final String branchID = BranchList.get(position).id;
        // Defaults sent with the request when the location lookup fails.
        double lng = 0, lat = 0;
        String lang = "en";
        String countryCode = "BH";

        // Falls back to the defaults when no user location is known
        try {
            // If LocationService.userLocation is null the first read throws and the catch keeps
            // every default, so lang also stays "en" even though getLang was never reached.
            lng = LocationService.userLocation.lng;
            lat = LocationService.userLocation.lat;
            lang = OtherUtilises.getLang();
            countryCode = LocationService.userLocation.countryCode;

        } catch (Exception e) {

        }

        // A new request is enqueued on every bind, so a row scrolled back into view fetches its
        // branch again.
        ServiceGenerator.createService(SkiplinoCustomerApi.class).getBranchByID(branchID, lang, lng, lat, countryCode).enqueue(new AuthCallBack<RestResponse<Branch>>() {
            @Override
            public void onFailure(Throwable t, final Call<RestResponse<Branch>> call) {
                // Shows the network error only while the activity is still alive, so no dialog is
                // attached to a finishing or destroyed window.
                if (!((BaseActivity) context).isDestroyed() && !((BaseActivity) context).isFinishing()) {
                    OtherUtilises.nonCrashException((BaseActivity) context, new Exception("No network available, please check your WiFi or Data connection"), context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), call.request().toString());
                    new Dialogs(context).ErrorDialog(context.getString(R.string.sorry), context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), true);
                }
            }
            @Override
            public void onFinish() {

                // Hides this row's progress bar when the call ends.
                holders.ProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Response<RestResponse<Branch>> response, Call<RestResponse<Branch>> call) {

                // Handles the body only for status 200 with the activity still alive; any other
                // case falls to the else branch, which shows a toast only if the activity is
                // alive.
                if (checkStatusCode(200) && !((BaseActivity) context).isDestroyed() && !((BaseActivity) context).isFinishing()) {

                        Branch body = getBody().getData();
                            // The list is updated even when the row has since been reused, so
                            // later binds and clicks work with the full record.
                            BranchList.set(position, body);
                            // Stops if the holder was rebound to another position before the
                            // response arrived; for example a holder bound for position 3 and then
                            // reused for 10 reports 10, so the reply for 3 does not paint over
                            // branch 10.
                            if (holders.getAdapterPosition() != position) {
                                return;
                            }

                            // Branch status
                            if(BranchList.get(position).getTimingGroup() != null && BranchList.get(position).getTimingGroup().getWorkingTime() != null){
                                TimingGroup.WorkingTime workingTime = BranchList.get(position).getTimingGroup().getWorkingTime();
                                // A closed branch shows the close string in the close colour; an
                                // open one gets back the layout's original text and colour saved
                                // in ViewHolders.
                                if(!workingTime.isItWorkingHour()){
                                    holders.status.setText(context.getResources().getString(R.string.close));
                                    holders.status.setTextColor(context.getResources().getColor(R.color.close));
                                    holders.status.setVisibility(View.VISIBLE);
                                }else {
                                    holders.status.setText(holders.defaultStatusText);
                                    holders.status.setTextColor(holders.defaultStatusColor);
                                    holders.status.setVisibility(View.VISIBLE);
                                }
                            }else{
                                // INVISIBLE rather than GONE keeps the status space in the row
                                // layout when the branch has no working-time data.
                                holders.status.setVisibility(View.INVISIBLE);
                            }



                            // A fresh layout manager and ServicesAdapter are set on each
                            // successful response, so the services list always reflects the branch
                            // just received.
                            holders.serviceRc.setLayoutManager(new LinearLayoutManager(context));
                            ServicesAdapter itemListDataAdapter = new ServicesAdapter(context, BranchList.get(position));
                            holders.serviceRc.getLayoutManager().setAutoMeasureEnabled(true);

                            // Disables nested scrolling so the outer list handles scrolling
                            // instead of the services list inside each row.
                            holders.serviceRc.setNestedScrollingEnabled(false);
                            holders.serviceRc.setHasFixedSize(false);
                            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                                    DividerItemDecoration.VERTICAL);
                            dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.rv_divider));
                            // Adds the divider only once, since a reused row keeps its decorations
                            // and each further rebind would otherwise stack another divider.
                            if (holders.serviceRc.getItemDecorationCount() == 0) {
                                holders.serviceRc.addItemDecoration(dividerItemDecoration);
                            }
                            holders.serviceRc.setNestedScrollingEnabled(false);
                            holders.serviceRc.setAdapter(itemListDataAdapter);
                            // Once loaded, the services list starts expanded and the arrow becomes
                            // visible to collapse it.
                            holders.serviceRc.setVisibility(View.VISIBLE);
                            holders.arrow.setVisibility(View.VISIBLE);

                } else {
                    if (!((BaseActivity) context).isDestroyed() && !((BaseActivity) context).isFinishing()) {
                        Toast.makeText((BaseActivity) context, "Invalid Branch", Toast.LENGTH_LONG).show();
                        Logger.w("some thing goes wrong #getRelatedBranches()");
                    }
                }

            }
        });


        holders.branchRow.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                Analytics.createDataMap();
                if (  BranchList.get(position).getCompany() != null) {
                    String companyID = BranchList.get(position).getCompany().id;
                    Analytics.data.put("company_id", companyID);
                    String companyName = BranchList.get(position).getCompany().name;
                    Analytics.data.put("company_name", companyName);
                }

                String branchID = BranchList.get(position).id;
                Analytics.data.put("branch_id", branchID);
                String branchName = BranchList.get(position).name;
                Analytics.data.put("branch_name", branchName);
                // Marks the view as coming from the company screen, unlike the "related_branches"
                // source used elsewhere.
                Analytics.data.put("source", "company");
                Analytics.sendEvent(context,"view_branch", "");

                Intent intent = new Intent(context, BranchActivity.class);
                intent.putExtra("BranchID", BranchList.get(position).id);
                context.startActivity(intent);

            }

        });
        holders.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collapsing hides the services list and leaves the arrow at 180 degrees;
                // expanding shows the list and sets it back to 0. Both branches play the same 300
                // ms rotation animation from 180 to 0.
                if (holders.serviceRc.getVisibility() == View.VISIBLE) {
                    RotateAnimation anim = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(300);
                    anim.setInterpolator(new LinearInterpolator());
                    holders.arrow.startAnimation(anim);
                    holders.serviceRc.setVisibility(View.GONE);
                    holders.arrow.setRotation(180);
                } else {
                    RotateAnimation anim = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(300);
                    anim.setInterpolator(new LinearInterpolator());
                    holders.arrow.startAnimation(anim);
                    holders.serviceRc.setVisibility(View.VISIBLE);
                    holders.arrow.setRotation(0);
                }
            }
        });

    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.cell_expandable_branch, parent, false);

        return new ViewHolders(v);

    }

    /**
     * Caches the row's views along with the status text and colour the layout starts with.
     */
    public class ViewHolders extends RecyclerView.ViewHolder {
        public RecyclerView serviceRc;
        public TextView BranchName;
        public ImageView arrow;
        public ProgressBar ProgressBar;
        public LinearLayout branchRow;
        public TextView status;
        private final CharSequence defaultStatusText;
        private final int defaultStatusColor;

        public ViewHolders(View itemView){
            super(itemView);
            arrow = itemView.findViewById(R.id.arrow);
            branchRow = itemView.findViewById(R.id.branchRow);
            BranchName = itemView.findViewById(R.id.BranchTitle);
            ProgressBar = itemView.findViewById(R.id.ProgressBar);
            status = itemView.findViewById(R.id.status);
            // Read in the constructor, before any response changes the status, so these are the
            // layout's own values used for open branches.
            defaultStatusText = status.getText();
            defaultStatusColor = status.getCurrentTextColor();
            serviceRc = itemView.findViewById(R.id.recyclerView);

        }



    }
}
