/*
 * Binds a list of companies to horizontal search-result rows, showing the name, a branch count and
 * the logo. A tap on a row sends a "view_company" analytics event, hides the keyboard and opens
 * CompanyActivity with the company id. The constructor's context serves inflation, Glide and
 * navigation, and the click casts it to MainActivity.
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

import co.lorlevan.skiplino.Activities.Company.CompanyActivity;
import co.lorlevan.skiplino.Activities.Main.MainActivity;
import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.Models.Company;
import co.lorlevan.skiplino.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class CompanySearchAdapter extends RecyclerView.Adapter {

    /**
     * The adapter reads this list directly, so callers must notify it after changing the list to
     * keep positions in the click listeners valid.
     */
    public List<Company> CompanyList;
    public Context context;

    public CompanySearchAdapter(Context context, List<Company> contactList) {
        this.CompanyList = contactList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return CompanyList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ViewHolders holders = (ViewHolders) holder;

        holders.CompanyName.setText(CompanyList.get(position).name);


        // When getBranches() is null the count text is cleared.
        if (CompanyList.get(position).getBranches() != null) {
            // Only a count of exactly 1 uses the singular string. Counts of 0, 2 or more use the
            // plural string, so 3 reads as "3 " followed by R.string.branches.
            if (CompanyList.get(position).getBranches().size() == 1) {
                // String.format uses the default locale, so the digits follow the device's locale.
                holders.NoOfBranches.setText(String.format("%d", CompanyList.get(position).getBranches().size()) + " " + context.getResources().getString(R.string.branch));
            } else {
                holders.NoOfBranches.setText(String.format("%d", CompanyList.get(position).getBranches().size()) + " " + context.getResources().getString(R.string.branches));
            }
        } else {
            holders.NoOfBranches.setText("");
        }


        // The placeholder shows during the load and the error drawable shows if it fails. Caching
        // all data lets repeated searches reuse the downloaded logos.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_skiplino_white)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform();

        Glide.with(context)
                .load(CompanyList.get(position).getLogo())
                .apply(options)
                .into(holders.CompanyLogo);

        // The listener keeps the position captured at bind time and looks up the company at that
        // index when the row is tapped.
        holders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //ANALYTICS
                Analytics.createDataMap();
                Analytics.data.put("company_id", CompanyList.get(position).id);
                Analytics.data.put("company_name", CompanyList.get(position).name);
                Analytics.data.put("source", "search");
                Analytics.sendEvent(context, "view_company", "");

                // A context that is not a MainActivity makes this cast throw ClassCastException on
                // tap.
                OtherUtilises.hideSoftKeyboard((MainActivity) context);

                Intent intent = new Intent(context, CompanyActivity.class);
                intent.putExtra("CompanyID", CompanyList.get(position).id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_company_horizontal, parent, false);
        return new ViewHolders(view);
    }

    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView CompanyName;
        public TextView NoOfBranches;
        public ImageView CompanyLogo;

        public ViewHolders(View view) {
            super(view);
            CompanyName = (TextView) view.findViewById(R.id.CompanyName);
            NoOfBranches = (TextView) view.findViewById(R.id.NoOfBranches);
            CompanyLogo = (ImageView) view.findViewById(R.id.CompanyLogo);
        }
    }
}
