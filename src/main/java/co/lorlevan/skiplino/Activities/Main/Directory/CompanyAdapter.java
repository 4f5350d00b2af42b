/*
 * Lists a category's companies as cells showing name, branch count and logo, and opens the company
 * screen when a cell is tapped. The companies come from the Category passed to the constructor and
 * are read by position on each bind. A tap first records a "view_company" analytics event with the
 * company id, the name and a fixed source tag. It then starts CompanyActivity with the company id
 * as an extra.
 */
package co.lorlevan.skiplino.Activities.Main.Directory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Company.CompanyActivity;
import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.Models.Category;
import co.lorlevan.skiplino.Models.Company;
import co.lorlevan.skiplino.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class CompanyAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<Company> CompanyList;

    public CompanyAdapter(Context context, Category category) {
        // The item count and every bind read the list that getCompanies() returned at
        // construction.
        this.CompanyList = category.getCompanies();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return CompanyList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_company, parent, false);
        return new ViewHolders(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;

        holders.CompanyName.setText(CompanyList.get(position).name);
        // The branch count text is shown only when the company has a branch list.
        if(CompanyList.get(position).getBranches() != null){
            // Exactly one branch uses the singular string, and any other count, zero included,
            // uses the plural. For example, 1 gives "1" plus the branch string, and 4 gives "4"
            // plus the branches string.
            if(CompanyList.get(position).getBranches().size() == 1){
                holders.NoOfBranches.setText(String.format("%d", CompanyList.get(position).getBranches().size()) + " " +context.getResources().getString(R.string.branch));
            } else {
                holders.NoOfBranches.setText(String.format("%d", CompanyList.get(position).getBranches().size()) + " " + context.getResources().getString(R.string.branches));
            }
        } else {
            // The text must be cleared because a recycled cell would otherwise keep an earlier
            // company's count.
            holders.NoOfBranches.setText("");
        }

        // The placeholder shows while the logo loads and the error drawable if loading fails.
        // dontAnimate and dontTransform keep Glide from cross-fading or reshaping the image.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_skiplino_white)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform();

        Glide.with(context).load(CompanyList.get(position).getLogo()).apply(requestOptions).into(holders.CompanyLogo);

        holders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // createDataMap runs before the puts into Analytics.data and sendEvent runs after
                // them, so these steps must stay in this order.
                Analytics.createDataMap();
                String companyId = CompanyList.get(position).id;
                Analytics.data.put("company_id", companyId);
                String companyName = CompanyList.get(position).name;
                Analytics.data.put("company_name", companyName);
                // Every tap from this adapter uses this same source string.
                Analytics.data.put("source", "directory || home");
                Analytics.sendEvent(context, "view_company", "");

                Intent intent = new Intent(context, CompanyActivity.class);
                // CompanyActivity gets only the company id, under the "CompanyID" key.
                intent.putExtra("CompanyID", CompanyList.get(position).id);
                context.startActivity(intent);
            }
        });
    }

    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView CompanyName, NoOfBranches;
        public ImageView CompanyLogo;

        public ViewHolders(View itemView) {
            super(itemView);

            CompanyName = itemView.findViewById(R.id.CompanyName);
            NoOfBranches = itemView.findViewById(R.id.NoOfBranches);
            CompanyLogo = itemView.findViewById(R.id.CompanyLogo);
        }
    }
}
