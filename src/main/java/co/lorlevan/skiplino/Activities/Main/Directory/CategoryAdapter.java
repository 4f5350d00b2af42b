/*
 * Binds each category in the shared CategoryList to a cell holding its title, a nested company
 * list and a "view more" link. Each bind builds a fresh CompanyAdapter for that category's
 * companies. A tap on the link passes the category and its position to the hosting MainActivity.
 * On the directory screen the last cell gets a bottom margin of the navigation bar height plus 100
 * pixels, and every other cell has its margins reset to zero.
 */
package co.lorlevan.skiplino.Activities.Main.Directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Main.MainActivity;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.Models.Category;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.CategoryList;

public class CategoryAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Supplied by the caller and used only for the last cell's bottom margin.
     */
    public int bottomNavBarHeight;
    public boolean isDirectoryFragment = false;

    public CategoryAdapter(Context context, boolean isDirectoryFragment, int bottomNavBarHeight) {
        this.context = context;
        this.isDirectoryFragment = isDirectoryFragment;
        this.bottomNavBarHeight = bottomNavBarHeight;
    }

    @Override
    public int getItemCount() {
        // A null CategoryList counts as empty, so the list shows no cells.
        if(CategoryList.get() != null) {
            return CategoryList.get().size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_category, parent, false);
        return new ViewHolders(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;

        // Each bind reads the current CategoryList and casts the item at this position to
        // Category; the adapter holds no list of its own.
        holders.CategoryTitle.setText(((Category) CategoryList.get().get(position)).getName(context));
        CompanyAdapter mAdapter = new CompanyAdapter(context, (Category) CategoryList.get().get(position));
        holders.recyclerView.setAdapter(mAdapter);
        // Keeps the last category clear of the bottom navigation bar
        if(position == CategoryList.get().size()-1 && isDirectoryFragment){
            // The margin change waits for the cell's next layout pass, and the listener removes
            // itself so it runs once per bind. Example: a 56 px bar gives the last cell a 156 px
            // bottom margin.
            holders.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    holders.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) holders.itemView.getLayoutParams();
                    params.setMargins(0, 0, 0,bottomNavBarHeight + 100);
                    holders.rootLayout.setLayoutParams(params);
                }
            });
        } else {
            // A recycled view may still carry the larger margin from an earlier last-position
            // bind, so all four margins are reset to zero here.
            RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) holders.itemView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            holders.rootLayout.setLayoutParams(params);
        }
        // The link appears only above three companies: a category with 4 shows it, one with 3
        // hides it.
        if(((Category) CategoryList.get().get(position)).getCompanies().size() > 3){
            holders.ViewMore.setVisibility(View.VISIBLE);
        } else {
            holders.ViewMore.setVisibility(View.GONE);
        }
        // The arrow sits on the left in right-to-left layouts and on the right otherwise.
        if(OtherUtilises.checkRTL(context)){
            holders.ViewMore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_left, 0, 0, 0);
        } else holders.ViewMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);

        // The click uses the position captured at bind time to fetch the category again, and casts
        // the context to MainActivity, so the adapter must be created with that activity.
        holders.ViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).loadCompanyList((Category) CategoryList.get().get(position), position);
            }
        });
    }

    public class ViewHolders extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView ViewMore;
        public TextView CategoryTitle;
        public LinearLayout rootLayout;

        public ViewHolders(View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.recyclerView);
            ViewMore = itemView.findViewById(R.id.ViewMore);
            CategoryTitle = itemView.findViewById(R.id.CategoryTitle);
            rootLayout = itemView.findViewById(R.id.rootCategoryCellLayout);
        }
    }
}
