/*
 * Gson model of a business category with its title, icon, colour, placeholders and its lists of
 * companies and branches. getColor supplies a fixed fallback colour when none was sent. getName
 * turns the English category names it knows into localized string resources and returns any other
 * name unchanged.
 */
package co.lorlevan.skiplino.Models;

import android.content.Context;

import co.lorlevan.skiplino.R;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;

public class Category extends BaseModel {

    /**
     * The JSON key "category" fills this title. getName reads the inherited name field, not this
     * one.
     */
    @SerializedName("category")
    @Expose
    private String title;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("color")
    @Expose
    private String color;
    /**
     * Both lists stay null, not empty, when the payload omits them or until a setter fills them.
     */
    @SerializedName("companies")
    @Expose
    private List<Company> companies = null;
    @SerializedName("branches")
    @Expose
    private List<Branch> branches = null;
    @SerializedName("branchPlaceholder")
    @Expose
    private String branchPlaceholder;
    @SerializedName("companyPlaceholder")
    @Expose
    private String companyPlaceholder;
    private String description;

    public List<Branch> getBranches() {
        return branches;
    }

    public String getColor() {
        // A null colour is replaced by a fixed hex colour string, so callers always get a non-null
        // value.
        return (color != null) ? color : "#FF6565";
    }

    public List<Company> getCompanies() {
        return companies;
    }

    public String getIcon() {
        return icon;
    }

    public String getName(Context context) {
        // Lowercasing with Locale.ENGLISH keeps matching stable under locales with other casing
        // rules, such as the Turkish dotted I. For example, "Banks" becomes "banks" and maps to
        // category_banks. A null name throws NullPointerException.
        switch(name.toLowerCase(Locale.ENGLISH)) {
            case "utilities": {
                return context.getResources().getString(R.string.category_utilities);
            }
            case "banks": {
                return context.getResources().getString(R.string.category_banks);
            }
            case "telecoms": {
                return context.getResources().getString(R.string.category_telecoms);
            }
            case "insurance": {
                return context.getResources().getString(R.string.category_insurance);
            }
            case "retail and shopping": {
                return context.getResources().getString(R.string.category_retail_and_shopping);
            }
            // The match is exact on the lowercased text, including the spaces around the slash.
            case "hospitals / clinics": {
                return context.getResources().getString(R.string.category_hospitals);
            }
            case "service centers": {
                return context.getResources().getString(R.string.category_service_centers);
            }
            case "lifestyle": {
                return context.getResources().getString(R.string.category_lifestyle);
            }
            case "education": {
                return context.getResources().getString(R.string.category_education);
            }
            case "public services": {
                return context.getResources().getString(R.string.category_public_services);
            }
            case "airlines / travel": {
                return context.getResources().getString(R.string.category_airlines_travel);
            }
            case "automotive": {
                return context.getResources().getString(R.string.category_automotive);
            }
            // Names with no resource are shown exactly as received.
            default: {
                return name;
            }
        }
    }

    public void setBranches(List<Branch> branches) {
        this.branches = branches;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCompanies(List<Company> companies) {
        this.companies = companies;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
