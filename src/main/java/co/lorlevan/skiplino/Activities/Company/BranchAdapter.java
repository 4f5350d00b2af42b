/*
 * Binds a list of Branch models to rows of R.layout.cell_branch, showing each branch's name, a
 * distance text and a booking button. onCreateViewHolder inflates a row and ViewHolders caches its
 * views together with the booking button's original background and compound drawables.
 * onBindViewHolder then styles each row, either as a virtual branch or back to those cached
 * defaults, because RecyclerView reuses rows. Tapping a row sends a "view_branch" analytics event
 * and opens BranchActivity; tapping the booking button opens BookingActivity with branch and
 * company details as extras.
 */
package co.lorlevan.skiplino.Activities.Company;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Booking.BookingActivity;
import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.utils.unit.UnitUtils;
import co.lorlevan.skiplino.Models.AppConfiguration;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.SingleCompanyMode;

import java.util.List;

public class BranchAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflating rows, loading drawables, analytics and starting activities from the click
     * listeners.
     */
    public Context context;

    /**
     * Read by position on every bind and click, so it must be non-null and hold at least
     * getItemCount() entries.
     */
    public List<Branch> BranchList;

    public BranchAdapter(Context context, List<Branch> BranchList){

        this.BranchList = BranchList;

        this.context = context;


    }

    @Override
    public int getItemCount() {
        return BranchList.size();
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position){


        final ViewHolders holders = (ViewHolders) holder;
        holders.BranchName.setText(BranchList.get(position).name);
        Location Branchloc = new Location("location");
        if(BranchList.get(position).getLocation() != null) {
            Branchloc.setLatitude(BranchList.get(position).getLocation().getLat());
            Branchloc.setLongitude(BranchList.get(position).getLocation().getLng());
        }

        // A branch counts as virtual only when it has a virtual object and its active flag is
        // true; such rows hide the distance and get a green booking button with a camera icon.
        if(BranchList.get(position).virtual != null && BranchList.get(position).virtual.active){
            holders.distance.setVisibility(View.GONE);
            holders.virtualLogo_ll.setVisibility(View.GONE);
            holders.btn_booking.setBackground(context.getDrawable(R.drawable.button_shape_green));
            Drawable img = context.getResources().getDrawable( R.drawable.ic_video_camera);

            // In right-to-left layouts the icon goes in the end slot, otherwise in the start slot,
            // so it stays on the leading side of the text.
            if (OtherUtilises.checkRTL(context)) {
                img.setBounds( 150, 0, 150, 0);
                holders.btn_booking.setCompoundDrawablesWithIntrinsicBounds( null, null, img, null);
            } else {
                img.setBounds( 150, 0, 150, 0);
                holders.btn_booking.setCompoundDrawablesWithIntrinsicBounds(  img, null,null, null);
            }
        }else{
            holders.virtualLogo_ll.setVisibility(View.GONE);
            holders.distance.setVisibility(View.VISIBLE);
            holders.btn_booking.setBackground(holders.defaultBookingBackground);
            Drawable[] d = holders.defaultBookingDrawables;
            holders.btn_booking.setCompoundDrawables(d[0], d[1], d[2], d[3]);
        }

        // Distance under one mile / one kilometre is shown in the smaller unit
        if (AppConfiguration.Companion.getInstance().isMiles()) {
            // The thresholds are one mile and one kilometre in metres, so getDistance is compared
            // in metres; for example 1200 takes the first branch in miles mode but the second
            // branch in kilometre mode, and only the last argument passed to convertWithFormat
            // differs between the branches.
            if (BranchList.get(position).getDistance() < 1609) {
                holders.distance.setText(UnitUtils.getInstance().convertWithFormat(context, BranchList.get(position).getDistance(), 402, 408));
            } else {
                holders.distance.setText(UnitUtils.getInstance().convertWithFormat(context, BranchList.get(position).getDistance(), 402, 401));
            }
        } else {
            if (BranchList.get(position).getDistance() < 1000)
                holders.distance.setText(UnitUtils.getInstance().convertWithFormat(context, BranchList.get(position).getDistance(), 402, 402));
            else
                holders.distance.setText(UnitUtils.getInstance().convertWithFormat(context, BranchList.get(position).getDistance(), 402, 400));

        }



        // Tapping a row opens the branch screen after recording which branch was viewed.
        holders.itemView.setOnClickListener(new View.OnClickListener() {



            @Override

            public void onClick(View v) {
                // Analytics.data is a static map on Analytics, so createDataMap is called before
                // any key is put for this event.
                Analytics.createDataMap();
                // The company keys are added only when the branch has a company; the branch keys
                // below are always added.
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
                // Tags the event so views from this list can be told apart from other sources such
                // as the company screen.
                Analytics.data.put("source", "related_branches");
                Analytics.sendEvent(context,"view_branch", "");

                Intent intent = new Intent(context, BranchActivity.class);
                intent.putExtra("BranchID", BranchList.get(position).id);
                context.startActivity(intent);

            }

        });

        // The booking extras include the company's name and logo, read from getCompany() for this
        // branch.
        holders.btn_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BookingActivity.class);
                intent.putExtra("Source", "search");
                intent.putExtra("BranchID", BranchList.get(position).id);
                intent.putExtra("BranchName", BranchList.get(position).name);
                intent.putExtra("CompanyName", BranchList.get(position).getCompany().name);
                intent.putExtra("CompanyLogo", BranchList.get(position).getCompany().getLogo());
                context.startActivity(intent);
            }
        });


        // Tints the booking background with the single-company theme's primary colour only when
        // every link in the chain is non-null; it runs after the background is chosen above, so
        // the tint covers both virtual and default styling. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if(SingleCompanyMode.CompanyID != null && SingleCompanyMode.theme != null && SingleCompanyMode.theme.getColors() != null && SingleCompanyMode.theme.getColors().getPrimaryColor() != null) {
            holders.btn_booking.getBackground().setColorFilter(Color.parseColor(SingleCompanyMode.theme.getColors().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
        }

    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.cell_branch, parent, false);

        return new ViewHolders(v);
    }

    /**
     * Holds a row's views plus the booking button's original look, used to undo virtual styling
     * when the row is rebound.
     */
    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView BranchName;
        public TextView distance;
        public Button btn_booking;
        public LinearLayout virtualLogo_ll;
        Drawable defaultBookingBackground;
        Drawable[] defaultBookingDrawables;

        public ViewHolders(View itemView){
            super(itemView);
            virtualLogo_ll = itemView.findViewById(R.id.virtualLogo_ll);
            BranchName = (TextView) itemView.findViewById(R.id.BranchName);
            btn_booking = itemView.findViewById(R.id.btn_booking);
            // Captured in the constructor, before any bind changes the button, so these are the
            // layout's own background and drawables.
            defaultBookingBackground = btn_booking.getBackground();
            defaultBookingDrawables = btn_booking.getCompoundDrawables();
            distance = (TextView) itemView.findViewById(R.id.distance);
        }



    }
}
