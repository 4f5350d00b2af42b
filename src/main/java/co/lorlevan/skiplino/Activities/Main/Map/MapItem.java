/*
 * Wraps a branch as a map cluster item and builds the bitmaps used for its markers. The
 * constructor runs loadMarkerImage when the branch has no selected icon yet. loadMarkerImage
 * blocks on a Glide download of the company logo, crops the logo to a circle with getCircleBitmap,
 * and renders it into two inflated marker layouts through getMarkerBitmap and
 * getSelectedMarkerBitmap. It stores both results on the Branch as descriptors, so the Branch
 * object carries the marker icons that any MapItem built from it can reach.
 */
package co.lorlevan.skiplino.Activities.Main.Map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

public class MapItem implements ClusterItem {
    /**
     * Built once from the branch's location and returned by getPosition for clustering.
     */
    public final LatLng mPosition;
    public String mSnippet;
    public String mTitle;
    public Marker marker;
    public Branch branch;
    public boolean isSelected;

    public MapItem(Branch branch, int position, Activity activity) {
        mPosition = new LatLng(branch.getLocation().getLat(), branch.getLocation().getLng());
        // Title and snippet are both the list position as text, so position 3 gives "3" for each.
        mTitle = mSnippet = String.valueOf(position);
        this.branch = branch;
        isSelected = false;

        // loadMarkerImage stores both descriptors on the branch only on success. A later MapItem
        // for the same branch then finds SelectedMarkerIconOptions set and skips the blocking
        // load. After a failed load the fields stay null, so the load is tried again for each new
        // item.
        if (branch.SelectedMarkerIconOptions == null && loadMarkerImage(activity, branch) != null) {
            BitmapDescriptorFactory.fromBitmap(loadMarkerImage(activity, this.branch));
        }
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        // Crop to a centred square, then mask it with an oval
        int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // extractThumbnail crops around the centre, so a 200x120 logo becomes the middle 120x120
        // square.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension);

        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Clearing to fully transparent keeps the corners outside the oval at zero alpha, which
        // the SRC_IN step depends on.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        // SRC_IN keeps logo pixels only where the canvas already has alpha, which is inside the
        // oval drawn above, and leaves the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Renders the cell_marker layout with the given logo into a bitmap sized to the layout's
     * natural size. Returns null when the activity is finishing or no inflater is available.
     */
    public static Bitmap getMarkerBitmap(Activity activity, Bitmap logo_bitmap) {

        if (activity.isFinishing())
            return null;

        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater == null) {
            return null;
        }
        View customMarkerView = mInflater.inflate(R.layout.cell_marker, null);

        ((ImageView) customMarkerView.findViewById(R.id.img_logo)).setImageBitmap(logo_bitmap);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        customMarkerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Passing plain pixel counts as measure specs gives them the UNSPECIFIED mode, so the
        // wrap-content view measures to its own content size, and that size sets the bitmap's
        // dimensions.
        customMarkerView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        customMarkerView.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        customMarkerView.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Same rendering as getMarkerBitmap, but it inflates cell_marker_selected, which gives the
     * selected look.
     */
    public static Bitmap getSelectedMarkerBitmap(Activity activity, Bitmap logo_bitmap) {

        if (activity.isFinishing())
            return null;

        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater == null) {
            return null;
        }
        View customMarkerView = mInflater.inflate(R.layout.cell_marker_selected, null);

        ((ImageView) customMarkerView.findViewById(R.id.img_logo)).setImageBitmap(logo_bitmap);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        customMarkerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        customMarkerView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        customMarkerView.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        customMarkerView.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Returns the unselected marker bitmap and, on success, stores both descriptors on the branch.
     * It returns null for a null or finishing activity.
     */
    public static Bitmap loadMarkerImage(Activity activity, Branch b) {

        if (activity != null && !activity.isFinishing()) {

            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (mInflater == null) {
                return null;
            }

            try {

                RequestBuilder<Bitmap> requestBuilder = Glide.with(activity)
                        .asBitmap()
                        .load(b.getCompany().getLogo());

                // submit delivers the result on whichever thread completes the request.
                // future.get() then blocks the caller until the logo arrives or the load fails.
                FutureTarget<Bitmap> future = requestBuilder.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                // When any exception occurs inside the try, including a missing company or a
                // failed or interrupted load, control goes to the catch below.
                Bitmap logo_bitmap = future.get();

                // The circle crop runs once per variant, so both markers share the same logo
                // shape.
                Bitmap logo_selected = getSelectedMarkerBitmap(activity, getCircleBitmap(logo_bitmap));
                Bitmap logo_unselected = getMarkerBitmap(activity, getCircleBitmap(logo_bitmap));
                // The Glide request is cleared only after both marker bitmaps have been drawn from
                // logo_bitmap, because clearing releases that bitmap back to Glide.
                Glide.with(activity).clear(future);

                b.MarkerIconOptions = BitmapDescriptorFactory.fromBitmap(logo_unselected);
                b.SelectedMarkerIconOptions = BitmapDescriptorFactory.fromBitmap(logo_selected);

                return logo_unselected;
            } catch (Exception e) {
                Bitmap logo_bitmap = BitmapFactory.decodeResource(activity.getResources(),
                        R.mipmap.ic_launcher_round);
                return getMarkerBitmap(activity, logo_bitmap);
            }
        } else
            return null;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    /**
     * Returning null sets no z-index for this item.
     */
    @Override
    public Float getZIndex() {
        return null;
    }
}
