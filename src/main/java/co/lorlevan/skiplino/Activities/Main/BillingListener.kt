/*
 * Receives billing outcomes from BillingApi for MainActivity. When a subscription is reported, it
 * sends the stored subscription JSON to the server's verifyPurchase endpoint, and
 * VerifyPurchaseCallback later acknowledges the purchase with Google Play Billing. Pending and
 * successful purchases both return the activity to HomeFragment with the toolbar shown. Errors and
 * unsupported billing are only logged.
 */
package co.lorlevan.skiplino.Activities.Main

import android.util.Log

import co.lorlevan.skiplino.Activities.BaseActivity
import co.lorlevan.skiplino.Activities.Main.Home.HomeFragment
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.GmsBilling.BillingApi
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi
import co.lorlevan.skiplino.Models.Customer

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.util.Objects

class BillingListener(private val activity: MainActivity): BillingApi.BillingListenerAPI {

    override fun isSubscribed(status: Boolean) {
        Log.i("BillingApi", "isSubscribed"+status)
        Log.i("BillingApi", "isSubscribed"+Customer.instance)

        // A false status does nothing. The check below reads Customer.instance with !!, so the
        // customer must be loaded before a true status arrives. For example, os "android" with
        // status "expired" is verified, while os "ios" or status "active" is skipped.
        if (status) {
            val subscribeJson = Constants.billingApi.getSubscribeJson()

            // Verify when there is no subscription yet, or an inactive Android one
            if (subscribeJson != null
                && (Customer.instance!!.subscription == null
                    || (Customer.instance!!.subscription!!.os != null
                        && Objects.equals(Customer.instance!!.subscription!!.os, "android")
                        && !Objects.equals(Customer.instance!!.subscription!!.status, "active")))
            ) {
                // Any failure while parsing the JSON or creating the service is printed, and the
                // verification is dropped without a retry.
                try {
                    val parser = JsonParser()
                    val elementTree: JsonObject = parser.parse(Constants.billingApi.getSubscribeJson()).asJsonObject

                    val serviceGenerator = ServiceGenerator.createService(SkiplinoCustomerApi::class.java)
                    val call = serviceGenerator.verifyPurchase(elementTree)
                    // The parsed object also goes to the callback, because it holds the purchase
                    // token needed for the acknowledgement.
                    call.enqueue(VerifyPurchaseCallback(elementTree))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onError(message: String) {
        Log.i("BillingApi", "onError")
        Log.i("BillingApi", message)
    }

    override fun onNotSupported() {
        Log.i("","onNotSupported")
    }

    /**
     * Pending is handled like success for navigation. The message must be non-null, since it is
     * logged with !!.
     */
    override fun onPending(message: String?) {
        Log.i("BillingApi", "onPending")
        Log.i("BillingApi", message!!)
        activity.loadFragment(HomeFragment())
        (activity as BaseActivity).toolbar!!.showToolbar()


    }

    override fun onSuccess() {
        Log.i("BillingApi", "onSuccess")
        activity.loadFragment(HomeFragment())
        (activity as BaseActivity).toolbar!!.showToolbar()
    }
}
