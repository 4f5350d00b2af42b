/*
 * Gson model of one branch, holding its location, cover, company, distance, timing group, virtual
 * settings, booking and favourite flags, and its queues of services. compareTo orders branches by
 * distance alone, so sorting a list of branches puts the nearest first. Two transient fields hold
 * map marker icons that are set on the object after parsing rather than read from JSON.
 */
package co.lorlevan.skiplino.Models;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Branch extends BaseModel implements Comparable {

    @SerializedName("location")
    @Expose
    private Location location;
    @SerializedName("cover")
    @Expose
    private String cover;
    @SerializedName("company")
    @Expose
    private Company company;
    @SerializedName("distance")
    @Expose
    private double distance;
    @SerializedName("timingGroup")
    @Expose
    private TimingGroup TimingGroup;
    @SerializedName("virtual")
    @Expose
    public Service.Virtual virtual;

    @SerializedName("allowBook")
    @Expose
    private boolean allowBook = true;

    @SerializedName("isFavorited")
    @Expose
    private boolean isFavorite;

    @SerializedName("queues")
    @Expose
    private List<GroupOfServices> queues;

    /**
     * The normal and selected map marker icons for this branch. Being transient keeps Gson from
     * reading or writing them.
     */
    public transient BitmapDescriptor MarkerIconOptions;

    public transient BitmapDescriptor SelectedMarkerIconOptions;

    /**
     * Throws ClassCastException for anything that is not a Branch. Double.compare orders
     * ascending, so 1.2 against 3.5 gives a negative result and the 1.2 branch sorts first.
     */
    @Override
    public int compareTo(Object aBranch) {
        Branch anotherBranch = (Branch) aBranch;
        return Double.compare(this.distance, anotherBranch.distance);
    }

    public Company getCompany() {
        return company;
    }

    public String getCover() {
        return cover;
    }

    public double getDistance() {
        return distance;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Boxes the primitive flag, so the result is never null; an absent key reads as false.
     */
    public Boolean isFavorite() {
        return isFavorite;
    }

    public List<GroupOfServices> getQueues() {
        return queues;
    }

    public TimingGroup getTimingGroup() {
        return TimingGroup;
    }

    public boolean isAllowBook() { return allowBook; }

    /**
     * Coordinates are boxed Doubles, so a missing lat or lng comes back as null rather than 0.
     */
    public class Location {

        @SerializedName("lng")
        @Expose
        private Double lng;
        @SerializedName("lat")
        @Expose
        private Double lat;

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }

    }
}
