/*
 * Gson model of a company with its category, logo, cover, colour, branches, contact channels,
 * ticket configuration and virtual settings. Channel describes one contact entry. Configurations
 * wraps the ticket options, which currently carry only the customer branch check-in flag. getLogo
 * falls back to an address built from the company id when the payload has no logo.
 */
package co.lorlevan.skiplino.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class Company extends BaseModel {
    @SerializedName("category")
    @Expose
    private Category category;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("cover")
    @Expose
    private String cover;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("branches")
    @Expose
    private List<Branch> branches;
    /**
     * Each element is one contact channel with a name, a value and an active flag.
     */
    @SerializedName("contacts")
    @Expose
    private ArrayList<Channel> contacts;
    @SerializedName("configurations")
    @Expose
    private Configurations configurations;
    @SerializedName("virtual")
    @Expose
    private Service.Virtual virtual;

    /**
     * No-argument constructor that Gson can use to create instances.
     */
    public Company() {
    }

    public final List<Branch> getBranches() {
        return this.branches;
    }

    public final Category getCategory() {
        return this.category;
    }

    public final String getColor() {
        return this.color;
    }

    public final Configurations getConfigurations() {
        return this.configurations;
    }

    public final ArrayList<Channel> getContacts() {
        return this.contacts;
    }

    public final String getCover() {
        return this.cover;
    }

    /**
     * When logo is null, an address is built from a fixed prefix, the inherited id and ".png", so
     * the result is never null.
     */
    public final String getLogo() {
        return (this.logo != null) ? this.logo : "https://cdn.example/companies/" + this.id + ".png";
    }

    public final Service.Virtual getVirtual() {
        return this.virtual;
    }

    public static final class Channel {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("value")
        @Expose
        private String value;
        /**
         * The JSON key "active" fills this flag.
         */
        @SerializedName("active")
        @Expose
        private boolean isActive;

        public final String getName() {
            return this.name;
        }

        public final String getValue() {
            return this.value;
        }

        public final boolean isActive() {
            return this.isActive;
        }
    }

    public static final class Configurations {
        @SerializedName("tickets")
        @Expose
        private Tickets tickets;

        public final Tickets getTickets() {
            return this.tickets;
        }

        public static final class Tickets {
            @SerializedName("allowCustomerBranchCheckIn")
            @Expose
            private Boolean allowCustomerBranchCheckIn = false;

            public final Boolean getAllowCustomerBranchCheckIn() {
                return this.allowCustomerBranchCheckIn;
            }
        }
    }
}
