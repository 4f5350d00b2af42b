/*
 * Handles the server's answer to a purchase verification request. When the body carries status
 * code 200, it stores the returned subscription on Customer and only then acknowledges the
 * purchase with Google Play Billing. The acknowledgement uses the purchase token from the JSON
 * that was sent, and its result goes to Constants.billingApi.ackPurchase.
 */
package co.lorlevan.skiplino.Activities.Main

import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.GmsBilling.BillingApi
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Response

class VerifyPurchaseCallback(private val jsonObject: JsonObject) :
    AuthCallBack<RestResponse<Customer.Subscription>?>() {
    override fun onResponse(
        response: Response<RestResponse<Customer.Subscription>?>?,
        call: Call<RestResponse<Customer.Subscription>?>
    ) {
        // A null response or any other status code returns early, leaving the purchase
        // unacknowledged.
        if (response == null || response.body()!!.statusCode != 200) {
            return
        }
        val data = response.body()!!.data
        Customer.updateSubscription(data!!)

        // 回復 GmsBilling
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
        val gmsToken = jsonObject["purchaseToken"].asString

        if (gmsToken == null) {
            throw java.lang.IllegalArgumentException("Purchase token must be set")
        }
        acknowledgePurchaseParams.setPurchaseToken(gmsToken)

        BillingApi.billingClient.acknowledgePurchase(
            acknowledgePurchaseParams.build(),
            Constants.billingApi.ackPurchase
        )
    }
}
