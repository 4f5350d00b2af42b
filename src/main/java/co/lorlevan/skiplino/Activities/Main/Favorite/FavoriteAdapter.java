/*
 * Shows the user's favorite branches as rows in a RecyclerView, using the list returned by
 * FavoriteList.get() when the adapter is built. Each bound row loads the branch cover with Glide,
 * fills in the branch and company names and a distance in the unit chosen by AppConfiguration, and
 * restyles the booking button with a green background and camera icon when the branch's virtual
 * entry is active. Tapping the row sends a view_branch analytics event and opens BranchActivity,
 * while the booking button opens BookingActivity, both with the branch id. The holder saves the
 * button's default look and bottom margin when it is created, so that every bind can reset a
 * reused row before applying per-branch changes. The last row gets extra bottom margin so the
 * bottom navigation bar does not cover it.
 */
package co.lorlevan.skiplino.Activities.Main.Favorite;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Booking.BookingActivity;
import co.lorlevan.skiplino.Activities.Company.BranchActivity;
import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.utils.unit.UnitUtils;
import co.lorlevan.skiplino.Models.AppConfiguration;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.FavoriteList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Taken once in the constructor and read by every bind and click. getItemCount treats null as
     * an empty list.
     */
    public List<Branch> fav_branches;
    /**
     * The last row's bottom margin is this value plus 120, so it stays visible above the
     * navigation bar.
     */
    public int bottomNavBarHeight;

    public FavoriteAdapter(Context context, int bottomNavBarHeight) {
        this.context = context;
        fav_branches = FavoriteList.get();
        this.bottomNavBarHeight = bottomNavBarHeight;
    }

    @Override
    public int getItemCount() {
        return fav_branches == null ? 0 : fav_branches.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;

        // The placeholder shows while loading and the fallback icon shows if the load fails.
        // Caching is on for all data, and animation and transforms are turned off so the image
        // shows as delivered.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.drawable.progress_animation);
        requestOptions = requestOptions.error(R.drawable.ic_skiplino_white);
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions = requestOptions.priority(Priority.HIGH);
        requestOptions = requestOptions.dontAnimate();
        requestOptions = requestOptions.dontTransform();
        Glide.with(context)
                .load(fav_branches.get(position).getCover())
                .apply(requestOptions)
                .into(holders.image);

        holders.BranchName.setText(fav_branches.get(position).name);
        holders.CompanyName.setText(fav_branches.get(position).getCompany() != null ? fav_branches.get(position).getCompany().name : "");

        // A distance below the threshold uses the small-unit format, otherwise the large one. For
        // example, with miles set, 1200 takes the first branch and 2000 the second, and with miles
        // off, 800 takes the first and 1500 the second.
        if (AppConfiguration.instance.isMiles()) {
            if (fav_branches.get(position).getDistance() < 1609) {
                holders.distance.setText(UnitUtils.getInstance().convertWithFormat(context, fav_branches.get(position).getDistance(), 402, 408));// yards!
            } else {
                holders.distance.setText(UnitUtils.getInstance().convertWithFormat(context, fav_branches.get(position).getDistance(), 402, 401));// miles!
            }

        } else {
            if (fav_branches.get(position).getDistance() < 1000) {
                holders.distance.setText(UnitUtils.getInstance().convertWithFormat(context, fav_branches.get(position).getDistance(), 402, 402));// meters
            } else {
                holders.distance.setText(UnitUtils.getInstance().convertWithFormat(context, fav_branches.get(position).getDistance(), 402, 400));// km

            }
        }

        // Holders are reused across positions, so the distance view, button background and
        // compound drawables are put back to their defaults first. Without this, a row that last
        // showed an active virtual branch would keep the green button, the camera icon and the
        // hidden distance.
        holders.distance.setVisibility(View.VISIBLE);
        holders.btn_booking.setBackground(holders.defaultBookingBackground);
        holders.btn_booking.setCompoundDrawables(holders.defaultBookingDrawables[0], holders.defaultBookingDrawables[1], holders.defaultBookingDrawables[2], holders.defaultBookingDrawables[3]);
        if(fav_branches.get(position).virtual != null) {
            if (fav_branches.get(position).virtual.active) {
                // INVISIBLE rather than GONE keeps the distance view's space, so the row layout
                // does not shift.
                holders.distance.setVisibility(View.INVISIBLE);
                holders.btn_booking.setBackground(context.getDrawable(R.drawable.button_shape_green));
                Drawable cam = context.getResources().getDrawable(R.drawable.ic_video_camera);
                // The camera icon goes on the right under RTL and on the left otherwise, so it
                // sits at the start side of the button text.
                if (OtherUtilises.checkRTL(context)) {
                    cam.setBounds(150, 0, 150, 0);
                    holders.btn_booking.setCompoundDrawablesWithIntrinsicBounds(null, null, cam, null);
                } else {
                    cam.setBounds(150, 0, 150, 0);
                    holders.btn_booking.setCompoundDrawablesWithIntrinsicBounds(cam, null, null, null);
                }
            }
        }


        holders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The analytics map is recreated on each click. Company fields are added only when
                // the branch has a company, while the branch fields and the favorites source are
                // always sent.
                Analytics.createDataMap();
                if(fav_branches.get(position).getCompany() != null) {
                    Analytics.data.put("company_id", fav_branches.get(position).getCompany().id);
                    Analytics.data.put("company_name", fav_branches.get(position).getCompany().name);
                }
                Analytics.data.put("branch_id", fav_branches.get(position).id);
                Analytics.data.put("branch_name", fav_branches.get(position).name);
                Analytics.data.put("source", "favorites");
                Analytics.sendEvent(context, "view_branch", "");


                Intent intent = new Intent(context, BranchActivity.class);
                intent.putExtra("BranchID", fav_branches.get(position).id);
                context.startActivity(intent);

            }
        });

        // CompanyName is passed as null when there is no company, whereas the row label shows an
        // empty string in that case.
        holders.btn_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, BookingActivity.class);
                intent.putExtra("Source", "favorites");
                intent.putExtra("BranchID", fav_branches.get(position).id);
                intent.putExtra("BranchName", fav_branches.get(position).name);
                intent.putExtra("CompanyName", fav_branches.get(position).getCompany() != null ? fav_branches.get(position).getCompany().name : null);
                context.startActivity(intent);

            }
        });
        // The margin change waits for a global layout pass, and the listener removes itself first
        // so it runs only once. For example, a navigation bar height of 150 gives a 270 px bottom
        // margin.
        if (position == fav_branches.size()-1){
            //in order to avoid overlapping of the last item with nav bar

            holders.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    holders.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holders.itemView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, bottomNavBarHeight + 120);
                    holders.rootLayout.setLayoutParams(layoutParams);
                }
            });
        } else {
            // Other rows get the margin saved in the holder back, and only when it differs, so a
            // row that was previously last loses its extra space without triggering a layout
            // request on every bind.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holders.itemView.getLayoutParams();
            if (layoutParams.bottomMargin != holders.defaultBottomMargin) {
                layoutParams.bottomMargin = holders.defaultBottomMargin;
                holders.itemView.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the view layout params from the
        // RecyclerView, which the holder casts to read its default margin. RecyclerView attaches
        // the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.cell_favorite, parent,false);
        return new ViewHolders(v);
    }

    /**
     * Looks up the row views once and records the button's background, compound drawables and the
     * row's bottom margin as they come from the layout. These are the defaults that
     * onBindViewHolder restores.
     */
    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView BranchName, CompanyName, distance;
        public ImageView image;
        public Button btn_booking;
        public LinearLayout rootLayout;
        public Drawable defaultBookingBackground;
        public Drawable[] defaultBookingDrawables;
        public int defaultBottomMargin;

        public ViewHolders(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            CompanyName = itemView.findViewById(R.id.CompanyName);
            BranchName = itemView.findViewById(R.id.BranchName);
            distance = itemView.findViewById(R.id.length);
            btn_booking = itemView.findViewById(R.id.btn_booking);
            rootLayout = itemView.findViewById(R.id.rootLinearLayout);
            // Read before any bind changes the button, so these values reflect the layout's
            // original styling.
            defaultBookingBackground = btn_booking.getBackground();
            defaultBookingDrawables = btn_booking.getCompoundDrawables();
            defaultBottomMargin = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;
        }
    }
}
