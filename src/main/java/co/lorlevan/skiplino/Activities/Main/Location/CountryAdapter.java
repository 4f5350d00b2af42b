/*
 * Shows a list of countries below a fixed "current location" row and lets the user pick one as the
 * app-wide location. The constructor inserts that row at index 0, so binding treats position 0
 * specially and every other position as a country from the list. A click on either kind of row
 * replaces the shared LocationService.userLocation and then calls onBackPressed on the context,
 * which therefore must be a MainActivity. Country clicks first send a change_country analytics
 * event carrying the previous and new country codes.
 */
package co.lorlevan.skiplino.Activities.Main.Location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Main.MainActivity;
import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.LocationService;
import co.lorlevan.skiplino.Models.Country;
import co.lorlevan.skiplino.Models.UserLocation;
import co.lorlevan.skiplino.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryAdapter extends RecyclerView.Adapter {

    /**
     * Holds the row entries, including the placeholder at index 0; the caller's list is used
     * directly rather than copied.
     */
    public List<Country> countriesList;
    public Context context;

    public CountryAdapter(Context context, List<Country> countriesList) {
        this.countriesList = countriesList;
        this.context = context;
        if (countriesList == null)
            this.countriesList = new ArrayList<>();
        // The row is inserted into the list itself, so the caller's list grows by one and each
        // country moves up a position. A null list becomes a one-row list holding only this entry.
        this.countriesList.add(0, new Country("", "CURRENT LOCATION", "", "", "", 0));
    }

    @Override
    public int getItemCount() {
        return countriesList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;
        // Row 0 resets the location to an empty UserLocation instead of picking a country.
        if (position == 0) {
            holders.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationService.userLocation = new UserLocation();
                    ((MainActivity) context).onBackPressed();
                }
            });
            holders.flag_country.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_gps));
            // The fixed padding shrinks the GPS icon inside the flag view. Country rows restore
            // the layout padding saved in the holder, because a recycled row-0 view would
            // otherwise keep this padding.
            holders.flag_country.setPadding(42, 42, 42, 42);
            holders.name.setText(context.getResources().getString(R.string.CurrentLocation));
        } else {
            // With an empty language and the two-letter code as region, getDisplayCountry returns
            // the country name in the device's default language.
            final Locale locale = new Locale("", countriesList.get(position).getAlpha2());
            locale.getDisplayCountry();
            holders.name.setText(locale.getDisplayCountry());
            String url = "https://www.countryflags.io/" + countriesList.get(position).getAlpha2() + "/flat/48.png";
            holders.flag_country.setPadding(holders.flagPaddingLeft, holders.flagPaddingTop,
                    holders.flagPaddingRight, holders.flagPaddingBottom);
            Glide.with(context).load(url).into(holders.flag_country);

            // The listener captures this bind's position and locale, and the next bind of the view
            // replaces it.
            holders.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Analytics.createDataMap();
                    // When there is no previous country code, the event carries only "to".
                    if (LocationService.userLocation.countryCode != null) {
                        String fromValue = LocationService.userLocation.countryCode.toLowerCase();
                        Analytics.data.put("from", fromValue);
                    }
                    String toValue = countriesList.get(position).getAlpha2().toLowerCase();
                    Analytics.data.put("to", toValue);
                    Analytics.sendEvent(context,"change_country","");

                    // The chosen country becomes the location with zero coordinates, keyed by its
                    // two-letter code.
                    LocationService.userLocation = new UserLocation(locale.getDisplayName(), 0, 0,
                            countriesList.get(position).getAlpha2(), true);
                    ((MainActivity) context).onBackPressed();

                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_country, parent, false);
        ViewHolders holders = new ViewHolders(view);
        return holders;
    }

    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageView flag_country;
        /**
         * Read once from the inflated layout, before any bind changes the padding.
         */
        private int flagPaddingLeft, flagPaddingTop, flagPaddingRight, flagPaddingBottom;

        public ViewHolders(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            flag_country = itemView.findViewById(R.id.flag_country);
            flagPaddingLeft = flag_country.getPaddingLeft();
            flagPaddingTop = flag_country.getPaddingTop();
            flagPaddingRight = flag_country.getPaddingRight();
            flagPaddingBottom = flag_country.getPaddingBottom();
        }
    }
}
