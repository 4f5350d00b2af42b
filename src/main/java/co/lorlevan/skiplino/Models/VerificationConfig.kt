/*
 * Describes which verification methods, email or mobile, are switched on, as parsed by Gson, with
 * a default config, a company config and per-country configs keyed by string. The companion
 * helpers read a single Config to tell whether both methods are on and which method to offer
 * first.
 */
package co.lorlevan.skiplino.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.HashMap

class VerificationConfig {
    /**
     * Backticks let the Kotlin keyword default serve as the field name; getDefault exposes it.
     */
    @SerializedName("default")
    @Expose
    private var `default`: Config? = null
    @SerializedName("company")
    @Expose
    var company: Config? = null
        private set
    @SerializedName("country")
    @Expose
    var country: HashMap<String, Config>? = null
        private set

    fun getDefault(): Config? {
        return `default`
    }

    class Config {

        @SerializedName("email")
        @Expose
        var isEmail: Boolean = false
            private set
        @SerializedName("mobile")
        @Expose
        var isMobile: Boolean = false
            private set
        @SerializedName("mobileRequired")
        @Expose
        private var mobileRequired: Boolean = false
        @SerializedName("primary")
        @Expose
        var primary: String? = null
            private set
        @SerializedName("methods")
        @Expose
        var methods: Method? = null
            private set

        inner class Method {

            @SerializedName("email")
            @Expose
            var email: List<String>? = null
                private set
            @SerializedName("mobile")
            @Expose
            var mobile: List<String>? = null
                private set

        }

    }

    companion object {

        @JvmStatic
        fun isBothActive(verificationConfig: VerificationConfig.Config): Boolean {
            return if (verificationConfig.isEmail && verificationConfig.isMobile) true else false
        }

        @JvmStatic
        fun getConfigDefault(config: Config): String? {
            if (config.isEmail && config.isMobile)
                return config.primary
            else if (config.isMobile)
                return "mobile"
            else if (config.isEmail)
                return "email"
            else
                return ""
        }
    }

}
