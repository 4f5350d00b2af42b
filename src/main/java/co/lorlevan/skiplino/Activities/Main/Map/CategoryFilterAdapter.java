/*
 * Shows every category from the static CategoryList as a round card that the user toggles on and
 * off as a map filter. FilterList is the selection. Binding reads it to paint each card, and a
 * click adds or removes the category and then passes the same list to ChangeListener. Because
 * callbacks receive the live list, later toggles keep changing what a listener holds.
 * ChangeListener must be assigned before any card is clicked, because clicks call it without a
 * null check.
 */
package co.lorlevan.skiplino.Activities.Main.Map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

    public Context context;
    /**
     * Called after each toggle with the updated selection.
     */
    public onChangeListener ChangeListener;
    /**
     * Public so a caller can preselect categories before the cards are bound. Membership is
     * checked with contains, so it relies on Category equality.
     */
    public ArrayList<Category> FilterList = new ArrayList<>();

    public CategoryFilterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null category list gives an empty grid rather than a failure.
        return CategoryList.get() != null ? CategoryList.get().size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;

        holders.CategoryTitle.setText(CategoryList.get().get(position).getName(context));
        Glide.with(context).load(CategoryList.get().get(position).getIcon()).into(holders.CategoryLogo);
        // The icon defaults to the text color and is switched to white only when the card is
        // selected, so each bind sets it from scratch.
        holders.CategoryLogo.setColorFilter(context.getResources().getColor(R.color.textColor), PorterDuff.Mode.SRC_ATOP);
        // Selection is stored as the text "true" or "false" in a cell TextView. It is set from
        // FilterList on every bind, so a reused cell shows the state of its own category.
        if (FilterList.contains(CategoryList.get().get(position))) {
            holders.isSelected.setText("true");
            holders.CategoryCard.getBackground().setTint(Color.parseColor(CategoryList.get().get(position).getColor()));
            holders.CategoryLogo.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        } else {
            holders.isSelected.setText("false");
            holders.CategoryCard.getBackground().setTint(context.getResources().getColor(R.color.white));
        }
        holders.CategoryCard.setOnClickListener(view -> {
            // The toggle reads the cell's stored text rather than FilterList, so the two must stay
            // in step. The bind above sets the text from FilterList to keep them matched.
            if (holders.isSelected.getText().equals("false")) {
                holders.isSelected.setText("true");
                holders.CategoryCard.getBackground().setTint(Color.parseColor(CategoryList.get().get(position).getColor()));
                holders.CategoryLogo.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                // The category is appended to the end of the selection, so the list keeps the
                // order of clicks.
                FilterList.add(CategoryList.get().get(position));
                ChangeListener.onChange(FilterList);
            } else {
                holders.isSelected.setText("false");
                holders.CategoryCard.getBackground().setTint(context.getResources().getColor(R.color.white));
                holders.CategoryLogo.setColorFilter(context.getResources().getColor(R.color.textColor), PorterDuff.Mode.SRC_ATOP);
                // remove drops only the first equal entry.
                FilterList.remove(CategoryList.get().get(position));
                ChangeListener.onChange(FilterList);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_round_category, parent, false);
        ViewHolders holders = new ViewHolders(view);
        return holders;
    }

    public class ViewHolders extends RecyclerView.ViewHolder {

        public CardView CategoryCard;
        public TextView CategoryTitle, isSelected;
        public ImageView CategoryLogo;

        public ViewHolders(View itemView) {
            super(itemView);
            isSelected = itemView.findViewById(R.id.isSelected);
            CategoryTitle = itemView.findViewById(R.id.CategoryTitle);
            CategoryCard = itemView.findViewById(R.id.categoryCard);
            CategoryLogo = itemView.findViewById(R.id.CategoryLogo);
        }
    }

    /**
     * Receives the selection list after every change.
     */
    public interface onChangeListener {
        void onChange(ArrayList<Category> FilterList);
    }
}
