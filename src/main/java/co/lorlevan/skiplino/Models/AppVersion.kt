/*
 * Holds the remote app configuration that Gson reads from JSON: in-app purchase plans with country
 * lists, ads with per-language ad unit IDs, the Android required and current versions with feature
 * flags, and ticket cancel-on-login settings. Each nested inner class mirrors one JSON object, and
 * @SerializedName binds each property to its JSON key, so a property can be renamed without
 * changing the key. The language getters return the requested translation or fall back to the "en"
 * entry. The companion getAds picks one ad by name and by the user's country.
 */
package co.lorlevan.skiplino.Models

import co.lorlevan.skiplino.CodeHelper.LocationService

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Item: Data Class help us to handle AppVersion json
 *
 */
internal class AppVersion {
    @SerializedName("inAppPurchase")
    @Expose
    var iap: InAppPurchase? = null

    @SerializedName("advertisements")
    @Expose
    var ads: Ads? = null

    @SerializedName("apps")
    @Expose
    var apps: Apps? = null

    @SerializedName("tickets")
    @Expose
    var tickets: Tickets? = null

    inner class InAppPurchase {
        @SerializedName("includedCountries")
        @Expose
        var includedCountries: List<String>? = null

        @SerializedName("exclude")
        @Expose
        var exclude: List<String>? = null

        @SerializedName("plans")
        @Expose
        var plans: List<Plans>? = null

        inner class Plans {
            @SerializedName("active")
            @Expose
            var isActive = false

            @SerializedName("name")
            @Expose
            var name: String? = null

            @SerializedName("recurring")
            @Expose
            var recurring: String? = null

            @SerializedName("currency")
            @Expose
            var currency: String? = null

            @SerializedName("price")
            @Expose
            var price: String? = null

            @SerializedName("googlePlaySubscriptionId")
            @Expose
            var googlePlaySubscriptionId: String? = null
        }
    }

    inner class Ads {
        @SerializedName("randomizeAdsOrder")
        @Expose
        var randomizeAdsOrder = false

        @SerializedName("ads")
        @Expose
        var ads: List<_ads>? = null

        inner class _ads {
            @SerializedName("name")
            @Expose
            var name: String? = null

            @SerializedName("active")
            @Expose
            var isActive = false

            /**
             * getAds checks the user's country code lowercased against this list, so entries must
             * be lowercase, for example "ae" rather than "AE".
             */
            @SerializedName("includedCountries")
            @Expose
            var includedCountries: List<String>? = null

            @SerializedName("exclude")
            @Expose
            var exclude: List<String>? = null

            @SerializedName("moPubAdUnitIds")
            @Expose
            var moPubAdUnitIds: HashMap<String, String>? = null
            /**
             * Returns the unit ID for lang, else the "en" one, else null when neither key exists.
             * For example, with keys "en" and "ar", "fr" gets the "en" value. The map must be set,
             * because the !! reads throw NullPointerException when it is null.
             */
            fun getMoPubAdUnitIds(lang: String): String? {
                return if (moPubAdUnitIds!![lang] != null) moPubAdUnitIds!![lang] else moPubAdUnitIds!!["en"]
            }
        }
    }

    inner class Apps {
        @SerializedName("Skiplino")
        @Expose
        var skiplino: _Skiplino? = null

        inner class _Skiplino {
            @SerializedName("android")
            @Expose
            var android: Android? = null

            inner class Android {
                @SerializedName("requiredVersion")
                @Expose
                var requiredVersion: String? = null

                @SerializedName("currentVersion")
                @Expose
                var currentVersion: String? = null

                @SerializedName("featureFlags")
                @Expose
                var featureFlags: FeatureFlags? = null

                inner class FeatureFlags {
                    @SerializedName("dateTimePickerSingleView")
                    @Expose
                    var isDateTimePickerSingleView = false

                    @SerializedName("homePageDialog")
                    @Expose
                    var homePageDialog: HomePageDialog? = null

                    inner class HomePageDialog {
                        @SerializedName("active")
                        @Expose
                        var isActive = false

                        @SerializedName("name")
                        @Expose
                        var name: String? = null

                        @SerializedName("recurrence")
                        @Expose
                        var recurrence = 0

                        @SerializedName("title")
                        @Expose
                        var title: HashMap<String, String>? = null
                        /**
                         * A null or unknown lang gets the "en" title, and the !! reads throw when
                         * title itself is null.
                         */
                        fun getTitle(lang: String?): String? {
                            return if (title!![lang] != null) title!![lang] else title!!["en"]
                        }

                        @SerializedName("message")
                        @Expose
                        var message: HashMap<String, String>? = null
                        /**
                         * Uses the same lookup as getTitle: the lang entry if present, else "en",
                         * else null.
                         */
                        fun getMessage(lang: String?): String? {
                            return if (message!![lang] != null) message!![lang] else message!!["en"]
                        }

                        @SerializedName("includedCountries")
                        @Expose
                        var includedCountries: List<String>? = null
                    }
                }
            }
        }
    }

    inner class Tickets {
        @SerializedName("cancel_on_login")
        @Expose
        var cancelOnLogin: CancelOnLogin? = null

        inner class CancelOnLogin {
            @SerializedName("active")
            @Expose
            var active = false

            @SerializedName("branchesIds")
            @Expose
            var includedBranchesIds: List<String>? = null
        }
    }

    companion object {
        /**
         * Scans the ads in order and stops at the first one whose name equals name; a null name
         * matches an ad with a null name. That ad is returned only if it is active and, when the
         * user's country is known, listed in its includedCountries. Every other case returns null,
         * and later ads with the same name are never checked.
         */
        @JvmStatic
        fun getAds(name: String?, config: AppVersion): Ads._ads? {
            return try {
                // A missing or empty ads list skips the loop and falls through to null.
                if (config?.ads?.ads != null && !config?.ads?.ads!!.isEmpty()) {
                    val adsSize = config.ads?.ads!!.size
                    for (i in 0 until adsSize) {
                        if (config.ads?.ads!![i].name == name) {
                            if (config.ads?.ads!![i].isActive) {
                                /**
                                 * Decide if the user should have this ads or not
                                 */
                                if (LocationService.userLocation != null && LocationService.userLocation?.countryCode != null) {
                                    // Example: countryCode "AE" becomes "ae". An includedCountries
                                    // of ["ae","sa"] returns the ad, while ["sa"] returns null.
                                    if (!config.ads?.ads!![i].includedCountries!!.contains(LocationService.userLocation?.countryCode!!.lowercase())) {
                                        return null
                                    }
                                }
                                return config.ads?.ads!![i]
                            }
                            // A matching but inactive ad ends the search with null.
                            return null
                        }
                    }
                }
                null
            } catch (ex: Exception) {
                null
            }
        }
    }
}
