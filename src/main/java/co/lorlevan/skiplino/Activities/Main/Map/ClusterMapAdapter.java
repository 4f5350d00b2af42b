/*
 * Lists the branches grouped in one map cluster so the user can open a branch or start a booking
 * for it. The constructor copies the cluster's items into a list. Each bind reads a branch from
 * that list to fill in the names, the company logo and a distance formatted for the configured
 * unit system. A row click records a view_branch analytics event with source "map" and opens
 * BranchActivity with the branch id. The booking button opens BookingActivity with the branch and
 * company details as extras. Both listeners use the position captured at bind time.
 */
package co.lorlevan.skiplino.Activities.Main.Map;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Booking.BookingActivity;
import co.lorlevan.skiplino.Activities.Company.BranchActivity;
import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.utils.unit.UnitUtils;
import co.lorlevan.skiplino.Models.AppConfiguration;
import co.lorlevan.skiplino.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.maps.android.clustering.Cluster;

import java.util.ArrayList;
import java.util.List;

public class ClusterMapAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * A snapshot of the cluster's items taken at construction, in the order the cluster returned
     * them.
     */
    public List<MapItem> ClusterList;

    public ClusterMapAdapter(Context context, Cluster<MapItem> cluster) {
        // Copying into a list gives the index access that binding by position needs.
        this.ClusterList = new ArrayList<>(cluster.getItems());
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return ClusterList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;

        holders.BranchName.setText(ClusterList.get(position).branch.name);
        holders.CompanyName.setText(ClusterList.get(position).branch.getCompany().name);

        Location myLocation = new Location("location");
        if (ClusterList.get(position).branch.getLocation() != null) {
            myLocation.setLatitude(ClusterList.get(position).branch.getLocation().getLat());
            myLocation.setLongitude(ClusterList.get(position).branch.getLocation().getLng());
        }
        // Shows an animated placeholder while loading and a fallback icon on error. It caches both
        // original and resized images on disk, and skips animation and transformation so the logo
        // appears as loaded.
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.progress_animation)
                .error(R.drawable.ic_skiplino_white)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform();
        // Visibility is set in both branches because a recycled row may have hidden or shown the
        // logo for another branch.
        if (ClusterList.get(position).branch.getCompany().getLogo() != null) {
            holders.CompanyLogo.setVisibility(View.VISIBLE);
            Glide.with(context).load(ClusterList.get(position).branch.getCompany().getLogo()).apply(requestOptions).into(holders.CompanyLogo);
        } else
            holders.CompanyLogo.setVisibility(View.GONE);


        // The unit system comes from the app configuration singleton. Each branch compares the raw
        // distance against a threshold and picks the pair of unit arguments passed to
        // convertWithFormat.
        if (AppConfiguration.Companion.getInstance().isMiles()) {
            // Distances below 1609 take the first pair and larger ones the second. For example,
            // 2000 takes the 402, 401 pair.
            if (ClusterList.get(position).branch.getDistance() < 1609)
                holders.distance.setText(UnitUtils.getInstance()
                        .convertWithFormat(context, ClusterList.get(position).branch.getDistance(), 402, 408));
            else
                holders.distance.setText(UnitUtils.getInstance()
                        .convertWithFormat(context, ClusterList.get(position).branch.getDistance(), 402, 401));
        } else {
            // Here the threshold is 1000, so 999 formats with 402, 402 and 1000 formats with 402,
            // 400.
            if (ClusterList.get(position).branch.getDistance() < 1000)
                holders.distance.setText(UnitUtils.getInstance()
                        .convertWithFormat(context, ClusterList.get(position).branch.getDistance(), 402, 402));
            else
                holders.distance.setText(UnitUtils.getInstance()
                        .convertWithFormat(context, ClusterList.get(position).branch.getDistance(), 402, 400));
        }

        holders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prepares Analytics.data before the fields below are put into it.
                Analytics.createDataMap();
                // Company fields are added to the event only when the branch has a company.
                if (ClusterList.get(position).branch.getCompany() != null) {
                    Analytics.data.put("company_id", ClusterList.get(position).branch.getCompany().id);
                    Analytics.data.put("company_name", ClusterList.get(position).branch.getCompany().name);
                }
                Analytics.data.put("branch_id", ClusterList.get(position).branch.id);
                Analytics.data.put("branch_name", ClusterList.get(position).branch.name);
                Analytics.data.put("source", "map");
                Analytics.sendEvent(context, "view_branch", "");

                Intent Branch = new Intent(context, BranchActivity.class);
                // BranchActivity receives only the branch id, under "BranchID".
                Branch.putExtra("BranchID", ClusterList.get(position).branch.id);
                context.startActivity(Branch);
            }
        });

        holders.btn_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Booking = new Intent(context, BookingActivity.class);
                // "Source" tells the booking screen that the flow started from the map. The branch
                // and company names and the logo are passed along with the id.
                Booking.putExtra("Source", "map");
                Booking.putExtra("BranchID", ClusterList.get(position).branch.id);
                Booking.putExtra("BranchName", ClusterList.get(position).branch.name);
                Booking.putExtra("CompanyName", ClusterList.get(position).branch.getCompany().name);
                Booking.putExtra("CompanyLogo", ClusterList.get(position).branch.getCompany().getLogo());
                context.startActivity(Booking);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_cluster_map, parent, false);
        ViewHolders holders = new ViewHolders(view);
        return holders;
    }

    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView CompanyName, BranchName, distance;
        public Button btn_booking;
        public ImageView CompanyLogo;

        public ViewHolders(View itemView) {
            super(itemView);
            CompanyName = itemView.findViewById(R.id.CompanyName);
            BranchName = itemView.findViewById(R.id.BranchName);
            btn_booking = itemView.findViewById(R.id.btn_booking);
            distance = itemView.findViewById(R.id.distance);
            CompanyLogo = itemView.findViewById(R.id.CompanyLogo);
        }
    }
}
