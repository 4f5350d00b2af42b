/*
 * Lists the companies of one Category as cards. Each card loads the company logo and cover with
 * the same Glide options, shows the company name and a branch count, and on tap sends a
 * view_company analytics event with source popular and opens CompanyActivity with the company id.
 * A null category leaves the list null, which shows zero cards.
 */
package co.lorlevan.skiplino.Activities.Main.Home;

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

public class PopularAdapter extends RecyclerView.Adapter {


    public Context context;
    public List<Company> CompanyList;

    /**
     * With a null category, CompanyList stays null, getItemCount returns 0, and onBindViewHolder
     * is never called.
     */
    public PopularAdapter(Context context, Category category) {

        if(category != null) {
            CompanyList = category.getCompanies();
        }
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return CompanyList == null ? 0 : CompanyList.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;

        // One options object serves both loads. The thumbnail drawable shows when a load fails,
        // and Glide's automatic disk cache strategy picks what to store.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(R.drawable.progress_animation);
        requestOptions = requestOptions.error(R.drawable.thumbnail);
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        requestOptions = requestOptions.priority(Priority.HIGH);
        requestOptions = requestOptions.dontAnimate();
        requestOptions = requestOptions.dontTransform();

        Glide.with(context)
                .load(CompanyList.get(position).getLogo())
                .apply(requestOptions)
                .into(holders.CompanyLogo);
        Glide.with(context)
                .load(CompanyList.get(position).getCover())
                .apply(requestOptions)
                .into(holders.thumbnail);

        // The count label is filled only when the branch list is present, and cleared otherwise. Exactly one branch uses the
        // singular string. Any other count, including 0, uses the plural, e.g. "3 " plus the
        // plural string.
        if(CompanyList.get(position).getBranches() != null){
            if(CompanyList.get(position).getBranches().size() == 1)
                holders.BranchName.setText(String.format("%d", CompanyList.get(position).getBranches().size()) + " " + context.getResources().getString(R.string.branch));
            else
                holders.BranchName.setText(String.format("%d", CompanyList.get(position).getBranches().size()) + " " + context.getResources().getString(R.string.branches));
        } else {
            // Clearing is needed because a reused card would otherwise still show the previous
            // company's count.
            holders.BranchName.setText("");
        }

        holders.CompanyName.setText(CompanyList.get(position).name);

        // The listener reads the company at the bound position when tapped and sends its id and
        // name before starting CompanyActivity.
        holders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.createDataMap();
                Analytics.data.put("company_id", CompanyList.get(position).id);
                Analytics.data.put("company_name", CompanyList.get(position).name);
                Analytics.data.put("source", "popular");
                Analytics.sendEvent(context, "view_company", "");

                Intent intent = new Intent(context, CompanyActivity.class);
                intent.putExtra("CompanyID", CompanyList.get(position).id);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, and RecyclerView attaches the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.cell_popular, parent,false);
        return new ViewHolders(v);
    }

    /**
     * Finds the logo, cover, name and count views once per card so that binding does not repeat
     * the lookups.
     */
    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView BranchName, CompanyName;
        public ImageView CompanyLogo, thumbnail;

        public ViewHolders(View itemView) {
            super(itemView);

            CompanyLogo = itemView.findViewById(R.id.CompanyLogo);

            BranchName = itemView.findViewById(R.id.BranchName);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            CompanyName = itemView.findViewById(R.id.CompanyName);

        }
    }
}
