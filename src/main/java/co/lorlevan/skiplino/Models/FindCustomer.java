/*
 * Gson model of the result of looking up a customer. It reports whether the customer exists,
 * whether they have an email and a mobile number, whether each of these is verified, the mobile
 * number and authentication email, and the verification method. Several field names differ from
 * their JSON keys, so the @SerializedName values are what must match the payload.
 */
package co.lorlevan.skiplino.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class FindCustomer {
    /**
     * The JSON key "verified" is read as the phone-verification flag.
     */
    @SerializedName("verified")
    @Expose
    private boolean isPhoneVerified;
    /**
     * The key "emailVerified" holds the email flag. Both flags are primitives, so an absent key
     * reads as false.
     */
    @SerializedName("emailVerified")
    @Expose
    private boolean isEmailVerified;
    /**
     * The key "exists" says whether a matching customer was found.
     */
    @SerializedName("exists")
    @Expose
    private boolean isExists;
    @SerializedName("hasEmail")
    @Expose
    private boolean isHasEmail;
    @SerializedName("hasMobile")
    @Expose
    private boolean isHasMobile;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("authEmail")
    @Expose
    private String authEmail;
    @SerializedName("verificationMethod")
    @Expose
    private String verificationMethod;

    public final String getAuthEmail() {
        return this.authEmail;
    }

    public final String getMobile() {
        return this.mobile;
    }

    public final boolean isEmailVerified() {
        return this.isEmailVerified;
    }

    public final boolean isExists() {
        return this.isExists;
    }

    public final boolean isHasEmail() {
        return this.isHasEmail;
    }

    public final boolean isHasMobile() {
        return this.isHasMobile;
    }

    public final boolean isPhoneVerified() {
        return this.isPhoneVerified;
    }
}
