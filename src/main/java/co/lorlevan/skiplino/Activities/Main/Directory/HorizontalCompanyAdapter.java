/*
 * Lists the companies of one category in the horizontal cell layout, each with name, branch count
 * and logo, and opens the company screen on tap. It follows CompanyAdapter, but it caches logos
 * with the ALL disk strategy, tags analytics with the "companies_list" source and pads the final
 * row. The last row's bottom margin is the navigation bar height plus 150 pixels, so it can scroll
 * clear of the bar. Every other row gets back the bottom margin its layout had when the holder was
 * created.
 */
package co.lorlevan.skiplino.Activities.Main.Directory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class HorizontalCompanyAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * The navigation bar height in pixels from CompanyListFragment, used only for the last row's
     * margin.
     */
    public int bottomNavBarHeight;
    public List<Company> CompanyList;

    public HorizontalCompanyAdapter(Context context, Category category, int bottomNavBarHeight) {
        this.CompanyList = category.getCompanies();
        this.context = context;
        this.bottomNavBarHeight = bottomNavBarHeight;
    }

    @Override
    public int getItemCount() {
        return CompanyList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_company_horizontal, parent, false);
        return new ViewHolders(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;


        holders.CompanyName.setText(CompanyList.get(position).name);
        // One branch takes the singular string and any other count the plural; for example, 3
        // branches show "3" plus the branches string.
        if(CompanyList.get(position).getBranches() != null){
            if(CompanyList.get(position).getBranches().size() == 1){
                holders.NoOfBranches.setText(String.format("%d", CompanyList.get(position).getBranches().size()) + " " +context.getResources().getString(R.string.branch));
            } else {
                holders.NoOfBranches.setText(String.format("%d", CompanyList.get(position).getBranches().size()) + " " + context.getResources().getString(R.string.branches));
            }
        } else {
            // Clearing the text keeps a recycled row from showing the previous company's count.
            holders.NoOfBranches.setText("");
        }

        // DiskCacheStrategy.ALL keeps both the downloaded logo data and the decoded image on disk.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_skiplino_white)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform();

        Glide.with(context).load(CompanyList.get(position).getLogo()).apply(requestOptions).into(holders.CompanyLogo);

        // Keeps the last company clear of the bottom navigation bar
        if(position == CompanyList.size() - 1){
            // Example: a 168 px bar gives a 318 px bottom margin. setMargins also sets the left,
            // top and right margins to zero.
            RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) holders.rootView.getLayoutParams();
            params.setMargins(0, 0, 0,bottomNavBarHeight + 150);
            holders.rootView.setLayoutParams(params);
        } else {
            RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) holders.rootView.getLayoutParams();
            // A recycled holder may have been the last row before, so its bottom margin is put
            // back from the value saved at creation.
            params.bottomMargin = holders.defaultBottomMargin;
            holders.rootView.setLayoutParams(params);
        }

        holders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The data map is created, filled and then sent, in that order, just as in
                // CompanyAdapter.
                Analytics.createDataMap();
                String companyId = CompanyList.get(position).id;
                Analytics.data.put("company_id", companyId);
                String companyName = CompanyList.get(position).name;
                Analytics.data.put("company_name", companyName);
                // This source tag tells these taps apart from the ones in the directory cells.
                Analytics.data.put("source", "companies_list");
                Analytics.sendEvent(context, "view_company", "");

                Intent intent = new Intent(context, CompanyActivity.class);
                intent.putExtra("CompanyID", CompanyList.get(position).id);
                context.startActivity(intent);
            }
        });
    }

    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView CompanyName, NoOfBranches;
        public ImageView CompanyLogo;
        public LinearLayout rootView;
        /**
         * Read once at construction, before any bind has changed it. Because onCreateViewHolder
         * inflates against the parent, the params are already RecyclerView.LayoutParams, which the
         * cast needs.
         */
        private int defaultBottomMargin;

        public ViewHolders(View itemView) {
            super(itemView);

            CompanyName = itemView.findViewById(R.id.CompanyName);
            NoOfBranches = itemView.findViewById(R.id.NoOfBranches);
            CompanyLogo = itemView.findViewById(R.id.CompanyLogo);
            rootView = itemView.findViewById(R.id.rootCompanyCellLayout);
            defaultBottomMargin = ((RecyclerView.LayoutParams) rootView.getLayoutParams()).bottomMargin;
        }
    }
}
