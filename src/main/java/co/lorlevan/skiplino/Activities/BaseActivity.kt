package co.lorlevan.skiplino.Activities

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import co.lorlevan.skiplino.CodeHelper.Toolbar
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer

import java.util.Locale

/**
 * Superclass of the app's screens. Each screen builds its own toolbar from its layout and keeps it
 * here, where fragments and dialogs find it; every screen shows the language stored in
 * AppConfiguration (null follows the system).
 */
open class BaseActivity : AppCompatActivity() {
    @JvmField
    var toolbar: Toolbar? = null

    override fun attachBaseContext(newBase: Context) {
        val language = AppConfiguration.instance.language
        if (language == null) {
            // Back to the system's language, also for numbers and dates formatted with the default locale.
            @Suppress("DEPRECATION")
            Locale.setDefault(newBase.resources.configuration.locale)
            super.attachBaseContext(newBase)
            return
        }
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = Configuration(newBase.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }
}

/**
 * The app keeps no session lifetime of its own: a session is over when the customer holds no token.
 * The server ends one with a 401, after which AuthCallBack logs the customer out.
 */
fun isSessionExpired(customer: Customer?): Boolean = customer == null || TextUtils.isEmpty(customer.token)

/**
 * A customer who has verified neither the mobile nor the e-mail cannot use the account yet.
 */
fun isAccountLocked(customer: Customer?): Boolean = customer == null || (!customer.isVerified && !customer.isEmailVerified)

/**
 * A token is revoked once the customer no longer holds it (log out or a 401 from the server).
 */
fun isTokenRevoked(customer: Customer?): Boolean = customer?.token == null
