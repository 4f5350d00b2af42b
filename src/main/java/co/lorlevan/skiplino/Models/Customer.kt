/*
 * Gson-mapped customer profile, with the signed-in customer kept in the companion's shared
 * instance field. Callers set instance directly, and isValidCustomer then reports whether it has
 * an identity (mobile or authEmail) and a token. updateCustomer and updateSubscription change
 * instance only while that check passes, so instance must be set first. updateCustomer merges a
 * freshly parsed Customer onto instance and copies its id, name, email and mobile into
 * Crashlytics, while logout clears instance and blanks the Crashlytics user ID, name and email.
 */
package co.lorlevan.skiplino.Models

import android.text.TextUtils

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Customer : BaseModel() {

    @Expose
    @SerializedName("token")
    var token: String? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    @Expose
    @SerializedName("birthDate")
    var birthDate: String? = null

    @Expose
    @SerializedName("gender")
    var gender: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    /**
     * Named image in Kotlin but read from and written to the JSON key file.
     */
    @Expose
    @SerializedName("file")
    var image: String? = null
    @Expose
    @SerializedName("subscription")
    var subscription: Subscription? = null
    @Expose
    @SerializedName("authEmail")
    var authEmail: String? = null
    @Expose
    @SerializedName("emailVerified")
    var isEmailVerified = false
    @Expose
    @SerializedName("verified")
    var isVerified = false
    @Expose
    @SerializedName("verificationMethod")
    var verificationMethod: String? = null
    @Expose
    @SerializedName("verificationMethodUpdatedOn")
    var verificationMethodUpdatedOn: String? = null
    @Expose
    @SerializedName("sandbox")
    var sandbox: SandBox? = null
    @Expose
    @SerializedName("dev")
    var dev: Dev? = null

    /**
     * Immutable once built; expires_at and productId are private, so only Gson, which reads and
     * writes fields by reflection, sees them, while os and status are public.
     */
    class Subscription(expires_at: String?, productId: String?, os: String?, status: String?) {

        @Expose
        @SerializedName("expires_at")
        private val expires_at: String? = expires_at
        @Expose
        @SerializedName("productId")
        private val productId: String? = productId
        @Expose
        @SerializedName("os")
        val os: String? = os
        @Expose
        @SerializedName("status")
        val status: String? = status

    }

    /**
     * Setters are private, so outside this class the active flag and companies list are only
     * filled by Gson deserialization; both stay null when the JSON lacks them.
     */
    class SandBox {
        @Expose
        @SerializedName("active")
        var active: Boolean? = null
            private set
        @Expose
        @SerializedName("companies")
        var companies: MutableList<SandBox.Company>? = null
            private set

        class Company(id: String?, name: String?) {
            @Expose
            @SerializedName("id")
            var id: String? = id
                private set
            @Expose
            @SerializedName("name")
            var name: String? = name
                private set

            /**
             * Returns the company name, or the text null when the name is missing.
             */
            override fun toString(): String {
                return name.toString()
            }
        }
    }

    /**
     * Same shape as SandBox, but it lists branches under the dev key; outside Gson its fields are
     * read-only.
     */
    class Dev {
        @Expose
        @SerializedName("active")
        var active: Boolean? = null
            private set
        @Expose
        @SerializedName("branches")
        var branches: MutableList<Dev.Branch>? = null
            private set

        class Branch(id: String?, name: String?) {
            @Expose
            @SerializedName("id")
            var id: String? = id
                private set
            @Expose
            @SerializedName("name")
            var name: String? = name
                private set

            override fun toString(): String {
                return name.toString()
            }
        }
    }

    companion object {
        /**
         * Shared, mutable current customer, where null means nobody is signed in; JvmField exposes
         * it to Java callers as a plain static field.
         */
        @JvmField
        var instance: Customer? = null

        fun getInstance(): Customer? = instance

        @JvmStatic
        fun logout(): Boolean {
            // Clearing instance first makes every later isValidCustomer call return false until a
            // new customer is set.
            instance = null
            FirebaseCrashlytics.getInstance().setUserId("")
            FirebaseCrashlytics.getInstance().setCustomKey("Name", "")
            FirebaseCrashlytics.getInstance().setCustomKey("Email", "")
            return true
        }

        // A customer is valid when it has a mobile or auth e-mail and a non-empty token
        fun isValidCustomer(): Boolean {
            if (instance == null)
                return false

            // Example: an empty mobile with a null authEmail passes this null check, but both
            // TextUtils.isEmpty calls are then true, so the method returns false.
            if (instance!!.mobile != null || instance!!.authEmail != null)
                if (!TextUtils.isEmpty(instance!!.mobile) || !TextUtils.isEmpty(instance!!.authEmail)) {
                    if (instance!!.token != null && !TextUtils.isEmpty(instance!!.token))
                        return true
                }
            return false
        }

        /**
         * Merges a server copy into instance; it returns false and changes nothing when there is
         * no valid customer or the identity does not match.
         */
        fun updateCustomer(customer: Customer): Boolean {

            if (isValidCustomer()) {
                // Kotlin's nullable equals treats two nulls as equal, so customers with no mobile
                // on both sides match even when their auth e-mails differ.
                if (instance?.mobile.equals(customer.mobile) || instance?.authEmail.equals(customer.authEmail)) {
                    // Every copied field is overwritten, including with null, but mobile is never
                    // copied, so instance keeps the mobile it had.
                    instance?.token = customer.token
                    instance?.id = customer.id
                    instance?.name = customer.name
                    instance?.email = customer.email
                    instance?.birthDate = customer.birthDate
                    instance?.image = customer.image
                    instance?.gender = customer.gender
                    instance?.verificationMethod = customer.verificationMethod
                    instance?.isVerified = customer.isVerified
                    instance?.verificationMethodUpdatedOn = customer.verificationMethodUpdatedOn
                    instance?.isEmailVerified = customer.isEmailVerified
                    instance?.authEmail = customer.authEmail
                    instance?.subscription = customer.subscription
                    instance?.sandbox = customer.sandbox
                    instance?.dev = customer.dev

                    // Crashlytics keys are set only for present values, so a missing id, name,
                    // e-mail or mobile leaves any earlier key in place.
                    if (customer.id != null) {
                        FirebaseCrashlytics.getInstance().setUserId(customer.id!!) // user's ID
                    }

                    if (customer.name != null && !TextUtils.isEmpty(customer.name)) {
                        FirebaseCrashlytics.getInstance().setCustomKey("Name", customer.name!!)
                    }
                    if (!TextUtils.isEmpty(customer.authEmail))
                        FirebaseCrashlytics.getInstance().setCustomKey("Email", customer.authEmail!!)

                    if (!TextUtils.isEmpty(customer.mobile))
                        FirebaseCrashlytics.getInstance().setCustomKey("Mobile", customer.mobile!!)

                    return true
                }
            }
            return false
        }

        /**
         * Replaces the subscription, possibly with null, only for a valid customer, and returns
         * whether it did.
         */
        fun updateSubscription(subscription: Subscription?): Boolean {
            if (isValidCustomer()) {
                instance?.subscription = subscription
                return true
            }
            return false
        }
    }
}
