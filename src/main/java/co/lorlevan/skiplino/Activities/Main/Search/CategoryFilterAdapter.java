/*
 * Shows every category from the static CategoryList as a round toggle and keeps the chosen ones in
 * FilterList. A tap flips the row's colours and its "true"/"false" marker, adds or removes the
 * category, and passes the list to ChangeListener. Binding redraws each row from FilterList, so
 * recycled rows show the right state. ChangeListener must be set before the first tap.
 */
package co.lorlevan.skiplino.Activities.Main.Search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Models.Category;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.CategoryList;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CategoryFilterAdapter extends RecyclerView.Adapter {

    /**
     * Membership is tested with contains and remove, both of which use Category.equals.
     */
    public ArrayList<Category> FilterList = new ArrayList<>();
    /**
     * Receives the same FilterList instance on every change, not a copy, so later toggles alter
     * what the listener holds.
     */
    public onChangeListener ChangeListener;
    public Context context;

    public CategoryFilterAdapter(Context Context) {
        this.context = Context;
    }

    @Override
    public int getItemCount() {
        // With no categories loaded, the count is 0 and no rows are bound.
        if (CategoryList.get() != null) {
            return CategoryList.get().size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ViewHolders holders = (ViewHolders) holder;

        holders.CategoryTitle.setText(CategoryList.get().get(position).getName(context));

        Glide.with(context)
                .load(CategoryList.get().get(position).getIcon())
                .into(holders.CategoryLogo);

        // Every bind sets the row's look and "true"/"false" from FilterList. FilterList is not touched
        // here, so it is the only record of what was chosen.
        // Selection state is stored as the text "true" or "false" in the isSelected TextView and
        // compared as a string.
        if (FilterList.contains(CategoryList.get().get(position))) {
            // parseColor expects a colour string such as "#FF8800" and throws
            // IllegalArgumentException for text it cannot parse.
            holders.CategoryCard.getBackground().setTint(Color.parseColor(CategoryList.get().get(position).getColor()));
            holders.CategoryLogo.setColorFilter(context.getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
            holders.isSelected.setText("true");
        } else {
            holders.CategoryCard.getBackground().setTint(context.getResources().getColor(R.color.white));
            holders.CategoryLogo.setColorFilter(context.getResources().getColor(R.color.textColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
            holders.isSelected.setText("false");
        }

        holders.CategoryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text check keeps the list free of duplicates, since a category is added only
                // from the "false" state and removed only from "true".
                if (holders.isSelected.getText().equals("false")) {
                    holders.isSelected.setText("true");
                    holders.CategoryCard.getBackground().setTint(Color.parseColor(CategoryList.get().get(position).getColor()));
                    holders.CategoryLogo.setColorFilter(context.getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);

                    FilterList.add(CategoryList.get().get(position));

                    // The listener is called after FilterList is updated, so it sees the new
                    // selection. A null listener throws here, after the row has already changed.
                    ChangeListener.DoChange(FilterList);

                } else {

                    holders.isSelected.setText("false");
                    holders.CategoryCard.getBackground().setTint(context.getResources().getColor(R.color.white));
                    holders.CategoryLogo.setColorFilter(context.getResources().getColor(R.color.textColor), android.graphics.PorterDuff.Mode.SRC_ATOP);

                    FilterList.remove(CategoryList.get().get(position));

                    ChangeListener.DoChange(FilterList);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_round_category, parent, false);
        return new ViewHolders(view);
    }

    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView CategoryTitle;
        public TextView isSelected;
        public ImageView CategoryLogo;
        public CardView CategoryCard;

        public ViewHolders(View view) {
            super(view);
            isSelected = (TextView) view.findViewById(R.id.isSelected);
            CategoryTitle = (TextView) view.findViewById(R.id.CategoryTitle);
            CategoryCard = (CardView) view.findViewById(R.id.categoryCard);
            CategoryLogo = (ImageView) view.findViewById(R.id.CategoryLogo);
        }
    }

    /**
     * Callback that reports the whole current selection each time one category is toggled.
     */
    public interface onChangeListener {
        public void DoChange(ArrayList<Category> FilterList);
    }
}
