/*
 * Draws branch markers and clusters on the map. A single item uses one of two icons prepared on
 * its branch, chosen by its isSelected flag, and the marker created for it is stored back on the
 * item. A group of two or more items is drawn as one cluster marker whose icon is built from a
 * layout with the item count as text.
 */
package co.lorlevan.skiplino.Activities.Main.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;

import co.lorlevan.skiplino.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

public class CustomClusterRenderer extends DefaultClusterRenderer<MapItem>{

    public final Context mContext;

    public CustomClusterRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
        IconGenerator mIconGenerator = new IconGenerator(context.getApplicationContext());
    }

    @Override
    public void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
        markerOptions.snippet(item.mSnippet);
        // Selected items use the branch's alternate icon, so both icon options must already be set
        // on the branch.
        if (item.isSelected) {
            markerOptions.icon(item.branch.SelectedMarkerIconOptions)
                    .title(item.mTitle);
        } else {
            markerOptions.icon(item.branch.MarkerIconOptions)
                    .title(item.mTitle);
        }
    }

    @Override
    public void onBeforeClusterRendered(Cluster<MapItem> cluster, MarkerOptions markerOptions) {
        // A new generator for each cluster builds the icon from the cluster background and the
        // custom layout.
        final IconGenerator mClusterIconGenerator = new IconGenerator(mContext);
        cluster.getSize();
        mClusterIconGenerator.setBackground(mContext.getResources().getDrawable(R.drawable.cluster_marker));
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mClusterIconGenerator.setContentView(inflater.inflate(R.layout.component_custom_map_cluster_view, null, false));
        // The label is the item count, so a cluster of 7 shows "7".
        String mClusterText = String.valueOf(cluster.getSize());
        Bitmap bitStr = mClusterIconGenerator.makeIcon(mClusterText);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitStr));
    }

    @Override
    public void onClusterItemRendered(MapItem clusterItem, Marker marker) {
        // Keeps the marker so the item can reach its map marker after rendering.
        clusterItem.marker = marker;
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster cluster) {
        // Any group of two or more is drawn as a cluster, while a lone item keeps its own marker.
        return cluster.getSize() > 1;
    }
}
