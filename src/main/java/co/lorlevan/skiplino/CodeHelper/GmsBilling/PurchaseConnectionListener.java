/*
 * Connection listener that starts a purchase as soon as the billing client finishes setup. It
 * reports a failed setup or a lost connection to the BillingApi's listener.
 */
package co.lorlevan.skiplino.CodeHelper.GmsBilling;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class PurchaseConnectionListener implements BillingClientStateListener {
    private final BillingApi billingApi;

    public PurchaseConnectionListener(BillingApi billingApi) {
        this.billingApi = billingApi;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Setup results other than OK are forwarded with the client's debug message. A disconnect
        // is reported but not retried.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready, start the purchase.
            billingApi.initiatePurchase();

        } else {
            if (billingApi.APIListener != null)
                billingApi.APIListener.onError("Error " + billingResult.getDebugMessage());
        }

    }

    @Override
    public void onBillingServiceDisconnected() {
        if (billingApi.APIListener != null)
            billingApi.APIListener.onError("Service Disconnected ");
    }
}
