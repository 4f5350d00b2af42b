/*
 * Shows a list of favourite branches as RecyclerView cards and opens the branch or booking screen
 * from them. onCreateViewHolder inflates cell_favorite, and ViewHolders records the booking
 * button's background and compound drawables from that layout. onBindViewHolder fills in the
 * branch name, company, cover image and distance, puts those recorded button looks back, and then
 * restyles the button for branches whose virtual flag is active. Each row gets two click
 * listeners: the whole row sends an analytics event and opens BranchActivity, and the button opens
 * BookingActivity. The list given to the constructor is read directly for every count, bind and
 * click.
 */
package co.lorlevan.skiplino.Activities.Company;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Booking.BookingActivity;
import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.utils.unit.UnitUtils;
import co.lorlevan.skiplino.Models.AppConfiguration;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter {


    public Context context;

    /**
     * This is the caller's list itself, not a copy, since the constructor only assigns the
     * reference; changes made to it only show after the adapter is notified.
     */
    public List<Branch> FavouriteList;


    public FavoriteAdapter(Context context, List<Branch> FavouriteList) {
        this.context = context;

        this.FavouriteList = FavouriteList;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // infate the item Layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.cell_favorite, parent, false);

        ViewHolders vh = new ViewHolders(v); // pass the view to View Holder
        return vh;
    }


    @Override
    public int getItemCount() {
        // A null list passed to the constructor makes this throw NullPointerException once the
        // RecyclerView asks for the count.
        return FavouriteList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // cast holder to ViewHolders and set data
        final ViewHolders holders = (ViewHolders) holder;
        holders.BranchName.setText(FavouriteList.get(position).name);
        // A branch with no company shows an empty company name instead of failing.
        holders.CompanyName.setText(FavouriteList.get(position).getCompany() != null ? FavouriteList.get(position).getCompany().name : "");

        // While the cover loads the progress animation is shown, the fallback image is used on
        // error, and results are kept in Glide's disk cache.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.centerCrop()
                .placeholder(R.drawable.progress_animation).error(R.drawable.ic_skiplino_white)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH).dontAnimate().dontTransform();
        Glide.with(context)
                .load(FavouriteList.get(position).getCover())
                .apply(requestOptions)

                .into(holders.image);


        // The branch distance is compared with 1609 when the app configuration uses miles and with
        // 1000 otherwise, and the side of that threshold picks the last argument given to
        // convertWithFormat. For example, a distance of 1200 is below 1609 in miles mode and
        // passes 408, while in metric mode it is at least 1000 and passes 400.
        if (AppConfiguration.Companion.getInstance().isMiles()) {
            if (FavouriteList.get(position).getDistance() < 1609)
                holders.distance.setText(UnitUtils.getInstance().convertWithFormat(context, FavouriteList.get(position).getDistance(),
                        402, 408));
            else
                holders.distance.setText(UnitUtils.getInstance().convertWithFormat(context, FavouriteList.get(position).getDistance(),
                        402, 401));
        } else {
            if (FavouriteList.get(position).getDistance() < 1000)
                holders.distance.setText(UnitUtils.getInstance().convertWithFormat(context, FavouriteList.get(position).getDistance(),
                        402, 402));
            else
                holders.distance.setText(UnitUtils.getInstance().convertWithFormat(context, FavouriteList.get(position).getDistance(),
                        402, 400));
        }
        // The defaults are put back on every bind because holders are recycled. A row that last
        // showed a virtual branch would otherwise keep the hidden distance, the green background
        // and the camera icon.
        holders.distance.setVisibility(View.VISIBLE);
        holders.btn_booking.setBackground(holders.bookingBackground);
        holders.btn_booking.setCompoundDrawables(holders.bookingDrawables[0], holders.bookingDrawables[1],
                holders.bookingDrawables[2], holders.bookingDrawables[3]);
        // Only a branch with a non-null, active virtual entry hides the distance and turns the
        // booking button green with a camera icon. In right-to-left layouts the icon goes in the
        // right drawable slot, otherwise in the left one.
        if (FavouriteList.get(position).virtual != null) {
            if (FavouriteList.get(position).virtual.active) {
                holders.distance.setVisibility(View.INVISIBLE);
                holders.btn_booking.setBackground(context.getDrawable(R.drawable.button_shape_green));
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_video_camera);
                if (OtherUtilises.checkRTL(context)) {
                    drawable.setBounds(150, 0, 150, 0);
                    holders.btn_booking.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    drawable.setBounds(150, 0, 150, 0);
                    holders.btn_booking.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }

            }
        }

        // The analytics entries are put after createDataMap and before sendEvent. The company id
        // and name are added only when the branch has a company. After the event is sent,
        // BranchActivity opens with the branch id.
        holders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.createDataMap();
                if (FavouriteList.get(position).getCompany() != null) {
                    Analytics.data.put("company_id", FavouriteList.get(position).getCompany().id);
                    Analytics.data.put("company_name", FavouriteList.get(position).getCompany().name);

                }
                Analytics.data.put("branch_id", FavouriteList.get(position).id);
                Analytics.data.put("branch_name", FavouriteList.get(position).name);
                Analytics.data.put("source", "favorites");
                Analytics.sendEvent(context, "view_branch", "");

                Intent intent = new Intent(context, BranchActivity.class);
                intent.putExtra("BranchID", FavouriteList.get(position).id);
                context.startActivity(intent);
            }
        });
        // The booking screen receives the branch id and name, with "search" as its source. The
        // company name and logo extras are null when the branch has no company.
        holders.btn_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, BookingActivity.class);
                intent.putExtra("Source", "search");
                intent.putExtra("BranchID", FavouriteList.get(position).id);
                intent.putExtra("BranchName", FavouriteList.get(position).name);
                intent.putExtra("CompanyName", FavouriteList.get(position).getCompany() != null ? FavouriteList.get(position).getCompany().name : null);
                intent.putExtra("CompanyLogo", FavouriteList.get(position).getCompany() != null ? FavouriteList.get(position).getCompany().getLogo() : null);
                context.startActivity(intent);
            }
        });

    }

    // ROW HOLDER
    public class ViewHolders extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView CompanyName, BranchName, distance;
        public Button btn_booking;
        /**
         * The button's background and drawables from the layout are read once when the holder is
         * built, so that onBindViewHolder can undo the virtual-branch styling on recycled rows.
         */
        private Drawable bookingBackground;
        private Drawable[] bookingDrawables;

        public ViewHolders(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.image);
            CompanyName = (TextView) view.findViewById(R.id.CompanyName);
            BranchName = (TextView) view.findViewById(R.id.BranchName);
            distance = (TextView) view.findViewById(R.id.length);
            btn_booking = (Button) view.findViewById(R.id.btn_booking);
            bookingBackground = btn_booking.getBackground();
            bookingDrawables = btn_booking.getCompoundDrawables();

        }


    }


}
