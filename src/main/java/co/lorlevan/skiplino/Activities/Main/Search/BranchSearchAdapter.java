/*
 * Binds a list of branches to search-result rows, showing names and the company logo. A tap on a
 * row sends a "view_branch" analytics event, hides the keyboard and opens BranchActivity with the
 * branch id. The context given to the constructor is used for inflation, Glide and starting the
 * activity, and it is cast to MainActivity on click.
 */
package co.lorlevan.skiplino.Activities.Main.Search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Company.BranchActivity;
import co.lorlevan.skiplino.Activities.Main.MainActivity;
import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class BranchSearchAdapter extends RecyclerView.Adapter {

    /**
     * The adapter reads this list directly. Changes to it must be followed by a notify call so the
     * row count and the positions bound into listeners stay in step.
     */
    public List<Branch> BranchList;
    public Context context;

    public BranchSearchAdapter(Context context, List<Branch> contactList) {
        this.BranchList = contactList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return BranchList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ViewHolders holders = (ViewHolders) holder;

        // The view named BranchLocation receives the company name, and CompanyName receives the
        // branch name.
        holders.BranchLocation.setText(BranchList.get(position).getCompany().name);
        holders.CompanyName.setText(BranchList.get(position).name);

        // The placeholder shows while the logo loads, and the error drawable replaces it when the
        // load fails.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_skiplino_white)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform();

        Glide.with(context)
                .load(BranchList.get(position).getCompany().getLogo())
                .apply(options)
                .into(holders.CompanyLogo);

        // The listener keeps the position captured at bind time, so it reads whichever branch sits
        // at that index when the tap happens.
        holders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //ANALYTICS
                Analytics.createDataMap();
                // Company id and name go into the event only when the branch has a company, while
                // branch fields and the "search" source are always added.
                if (BranchList.get(position).getCompany() != null) {
                    Analytics.data.put("company_id", BranchList.get(position).getCompany().id);
                    Analytics.data.put("company_name", BranchList.get(position).getCompany().name);
                }
                Analytics.data.put("branch_id", BranchList.get(position).id);
                Analytics.data.put("branch_name", BranchList.get(position).name);
                Analytics.data.put("source", "search");
                Analytics.sendEvent(context, "view_branch", "");

                // The cast requires the adapter's context to be a MainActivity, otherwise the
                // click throws ClassCastException.
                OtherUtilises.hideSoftKeyboard((MainActivity) context);

                Intent intent = new Intent(context, BranchActivity.class);
                intent.putExtra("BranchID", BranchList.get(position).id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_branch_search, parent, false);
        return new ViewHolders(view);
    }

    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView CompanyName;
        public TextView BranchLocation;
        public ImageView CompanyLogo;

        public ViewHolders(View view) {
            super(view);
            CompanyName = (TextView) view.findViewById(R.id.CompanyName);
            BranchLocation = (TextView) view.findViewById(R.id.BranchLocation);
            CompanyLogo = (ImageView) view.findViewById(R.id.CompanyLogo);
        }
    }
}
