/*
 * Builds and shows a subscription offer dialog with a pager of slides, an upgrade button, and
 * links to the privacy policy and terms. The dialog lives in the companion object, so each new
 * instance replaces the single shared reference. Pressing upgrade closes the dialog. A customer
 * judged registered, with booking data present, goes to a purchase through the shared BillingApi.
 * Anyone not judged registered is sent to registration instead.
 */
package co.lorlevan.skiplino.Dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.cardview.widget.CardView
import co.lorlevan.skiplino.Activities.Booking.bookingData
import co.lorlevan.skiplino.Activities.OnBoarding.OnBoardingViewPager
import co.lorlevan.skiplino.Activities.Registration.RegistrationActivity
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.GmsBilling.BillingApi
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R

class SubscriptionDialog(activity: Activity, eventSource: String, bookingData: bookingData?) {
    lateinit var subscriptionDialogCard: CardView

    lateinit var view_pagerOnBoarding: OnBoardingViewPager

    companion object {
        /**
         * Shared by all instances; every construction overwrites it, so it always points at the
         * latest dialog.
         */
        lateinit var dialog: Dialog
    }

    init {
        dialog = Dialog(activity)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_subscription)

        view_pagerOnBoarding = dialog.findViewById(R.id.view_pager)
        val ll_layoutDots = dialog.findViewById<LinearLayout>(R.id.ll_layoutDots)
        // The page count is the length of the subscriptionTitle string array.
        val subscriptionDialogAdapter = subscriptionDialogAdapter(activity, activity.resources.getStringArray(R.array.subscriptionTitle).size, 0)
        view_pagerOnBoarding.adapter = subscriptionDialogAdapter

        subscriptionDialogCard = dialog.findViewById(R.id.subscription_dialog)

        val btn_subscription = dialog.findViewById<Button>(R.id.btn_subscription)

        btn_subscription.text = activity.resources.getString(R.string.Upgrade_for_only1)

        btn_subscription.setOnClickListener {
            dialog.dismiss() //Dismiss the pop up
            // A customer counts as registered only with a mobile or auth email, a name, and both
            // token and email. Anyone else goes to registration first.
            var is_customer_registered = false
            val customer = Customer.instance
            if (customer != null) {
                if (customer.mobile != null || customer.authEmail != null) {
                    if (customer.name != null) {
                        if (customer.token != null && customer.email != null) {
                            is_customer_registered = true
                        }
                    }
                }
            }
            if (is_customer_registered) {
                // A registered customer without booking data gets only the dismiss and nothing
                // else.
                if (bookingData != null) {
                    subscriptionDialogCard.visibility = View.GONE
                    // The shared billing object is given this activity and event source just
                    // before initiatePurchase, so the purchase runs with this caller's values
                    // rather than an earlier one's.
                    val billingApi: BillingApi = Constants.billingApi
                    billingApi.activity = activity
                    billingApi.eventSource = eventSource
                    billingApi.initiatePurchase()
                }

            } else {
                // Registration is opened with StartMainScreen false and Source "subscription" as
                // extras.
                val intent = Intent(activity, RegistrationActivity::class.java)
                intent.putExtra("StartMainScreen", false)
                intent.putExtra("Source", "subscription")
                activity.startActivity(intent)
            }
        }

        dialog.findViewById<View>(R.id.PrivacyPolicy).setOnClickListener {
            // Tries a Custom Tab first, then any app that handles ACTION_VIEW, and only if both
            // throw shows a toast with the address.
            try {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                customTabsIntent.launchUrl(activity, Uri.parse("https://vendor.example/policy"))
            } catch (e: java.lang.Exception) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://vendor.example/policy")
                    activity.startActivity(intent)
                } catch (ex: java.lang.Exception) {
                    Toast.makeText(activity, "No Browser found - Visit https://vendor.example/policy", Toast.LENGTH_LONG).show()
                }
            }
        }

        // Same three-step fallback as the privacy link, for the terms page.
        dialog.findViewById<View>(R.id.TermsAndConditions).setOnClickListener {
            try {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                customTabsIntent.launchUrl(activity, Uri.parse("https://vendor.example/terms"))
            } catch (e: java.lang.Exception) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://vendor.example/terms")
                    activity.startActivity(intent)
                } catch (ex: java.lang.Exception) {
                    Toast.makeText(activity, "No Browser found - Visit https://vendor.example/terms", Toast.LENGTH_LONG).show()
                }
            }
        }

        dialog.findViewById<View>(R.id.close).setOnClickListener {
            dialog.dismiss() //Dismiss the pop up
        }
        // If the activity is already finishing or destroyed, the dialog is built and stored but
        // never shown, since showing it then would fail.
        if (!activity.isFinishing && !activity.isDestroyed) {
            dialog.show()
        }
    }
}
