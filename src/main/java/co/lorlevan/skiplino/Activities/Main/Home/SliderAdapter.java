/*
 * Shows the entries of the static Slider.items list as featured cards in the RecyclerView passed
 * in. The constructor builds a Slider from the context and then runs build. build gives three
 * per-item lists one null slot per entry, sets the RecyclerView's height from the screen width
 * when there are entries, and calls Slider.hasAds before showing the view again. getItemCount
 * reads Slider.items directly, so the card count follows that static list. Binding sizes each card
 * to 75% of the window width and fills in only the fields the entry provides.
 */
package co.lorlevan.skiplino.Activities.Main.Home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Models.Slider;
import co.lorlevan.skiplino.R;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;

public class SliderAdapter extends RecyclerView.Adapter {

    public Context context;
    public RecyclerView featuredDirectoryRecyclerView;

    /**
     * After build, these three lists hold one null entry per Slider.items element, so they stay
     * index-aligned with the cards.
     */
    public ArrayList<NativeAd.MoPubNativeEventListener> moPubNativeEventListeners;
    public ArrayList<MoPubNative.MoPubNativeNetworkListener> moPubNativeNetworkListeners;
    public ArrayList<WebView> webViews;

    public SliderAdapter(Context context, RecyclerView featuredDirectoryRecyclerView) {

        moPubNativeEventListeners = new ArrayList<>();
        moPubNativeNetworkListeners = new ArrayList<>();
        webViews = new ArrayList<>();
        // The Slider instance is not kept. It is constructed before build, which reads the static
        // Slider.items.
        new Slider(context);

        this.context = context;
        this.featuredDirectoryRecyclerView = featuredDirectoryRecyclerView;
        build();
    }

    /**
     * This can run again: the lists are cleared first so they do not grow, and then refilled, for
     * example with 4 null slots each when there are 4 items. The view stays hidden while it is
     * resized.
     */
    public void build() {

        webViews.clear();
        moPubNativeEventListeners.clear();
        moPubNativeNetworkListeners.clear();
        featuredDirectoryRecyclerView.setVisibility(View.GONE);
        for (int i = 0; i < Slider.items.size(); i++) {

            moPubNativeEventListeners.add(null);
            moPubNativeNetworkListeners.add(null);
            webViews.add((WebView) null);
        }
        // The height is set only when there are entries, as 80% of the full display width. For
        // example, 1080 px gives 864. With no entries, the layout height is left as it was.
        if (getItemCount() > 0) {
            double resizeByScreen = .8;
            featuredDirectoryRecyclerView.getLayoutParams().height = (int) Math.round(Resources.getSystem().getDisplayMetrics().widthPixels * resizeByScreen);
        }

        Slider.hasAds();

        featuredDirectoryRecyclerView.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return Slider.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;
        // A non-recyclable holder is not handed to another position, which matters because the
        // optional setters below never reset the button visibility, description or images.
        holders.setIsRecyclable(false);

        // The context must be an Activity for this cast. The card height is 75% of the window
        // width, truncated, so 1080 px gives 810.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        ViewGroup.LayoutParams params = holders.category_layout.getLayoutParams();
        params.height = (int) (screenWidth * .75);
        holders.category_layout.setLayoutParams(params);

        holders.CategoryTitle.setText(Slider.items.get(position).Title);
        // The color string must be in a form Color.parseColor accepts, such as "#RRGGBB", or the
        // call throws.
        if (Slider.items.get(position).color != null)
            holders.category_layout.setBackgroundColor(Color.parseColor(Slider.items.get(position).color));
        if (Slider.items.get(position).Description != null) {
            holders.CategoryDesc.setText(Slider.items.get(position).Description);
        }

        if (Slider.items.get(position).localIcon != null)
            holders.categoryIcon.setImageDrawable(Slider.items.get(position).localIcon);

        // A card with no action has its view-all button hidden.
        if (Slider.items.get(position).btnAction != null) {
            holders.btn_viewall.setOnClickListener(Slider.items.get(position).btnAction);
        } else
            holders.btn_viewall.setVisibility(View.GONE);
        if (Slider.items.get(position).CategoryBgImage != null)
            holders.CategoryBgImage_2.setImageDrawable(Slider.items.get(position).CategoryBgImage);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.cell_featured_category, parent, false);
        return new ViewHolders(v);
    }

    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView CategoryTitle, CategoryDesc;
        public ImageView categoryIcon, CategoryBgImage_2;
        public Button btn_viewall;
        public LinearLayout category_layout;

        /**
         * Looks up the card views once. The category layout is kept so that binding can set its
         * height and background color.
         */
        public ViewHolders(View itemView) {
            super(itemView);
            LinearLayout left_part = itemView.findViewById(R.id.left_part);
            btn_viewall = itemView.findViewById(R.id.btn_viewall);
            categoryIcon = itemView.findViewById(R.id.categoryIcon);
            category_layout = itemView.findViewById(R.id.category_layout);
            CategoryTitle = itemView.findViewById(R.id.CategoryTitle);
            CategoryBgImage_2 = itemView.findViewById(R.id.CategoryBgImage_2);
            CategoryDesc = itemView.findViewById(R.id.CategoryDesc);
        }
    }
}
