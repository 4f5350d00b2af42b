/*
 * Wraps the Play Billing client for one premium product. The constructor connects and checks for
 * existing subscriptions, and initiatePurchase looks up the product and launches the purchase
 * flow. Results come back through the purchases-updated listener. Every purchase list, whether
 * from a new buy, a restore or the startup query, goes through handlePurchases: it checks the
 * signature, records the purchase JSON, and then either sets the subscribed flag or consumes the
 * purchase. The subscribed flag lives in AppConfiguration and is stored on each write. Outcomes go
 * to an optional BillingListenerAPI, which callers attach with setAPIListener.
 */
package co.lorlevan.skiplino.CodeHelper.GmsBilling;

import android.app.Activity;
import android.content.Context;

import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.AppConfiguration;
import co.lorlevan.skiplino.Models.Customer;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BillingApi {
    /**
     * Receives billing outcomes. Every call site checks this for null, so while it is unset,
     * results are dropped without any report.
     */
    public BillingListenerAPI APIListener;
    public Activity activity;
    public Dialogs dialog;
    /**
     * Copied into the analytics event for a completed purchase when the result arrives, so it
     * should be set before initiatePurchase is called.
     */
    public String eventSource;

    public BillingApi(Activity activity) {
        this.activity = activity;
        dialog = new Dialogs(activity);

        // Without Play services no client is built here, and the static billingClient keeps
        // whatever value it already held.
        if (isGmsAvailable(activity)) {
            purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    int response = billingResult.getResponseCode();
                    // A successful purchase is logged with eventSource before its items are
                    // processed. An OK response with a null list falls through to the generic
                    // error branch below.
                    if (response == BillingClient.BillingResponseCode.OK && purchases != null) {
                        Analytics.createDataMap();
                        Analytics.data.put("source", eventSource);
                        Analytics.sendEvent(activity.getApplicationContext(), "upgrade_to_premium", "");
                        handlePurchases(purchases);
                    } else if (response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        // When the product is already owned, the owned subscriptions are fetched
                        // and treated as a restore rather than reported as an error.
                        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                                new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                                        Analytics.createDataMap();
                                        Analytics.sendEvent(activity.getApplicationContext(), "restore_purchase", "");
                                        handlePurchases(purchasesList);
                                    }
                                });
                    } else if (response == BillingClient.BillingResponseCode.USER_CANCELED) {
                        if (APIListener != null)
                            APIListener.onError("Purchase Canceled");
                    } else {
                        if (APIListener != null)
                            APIListener.onError("Error " + billingResult.getDebugMessage());
                    }
                }
            };
            // The client is kept in a static field, so initiatePurchase and every instance use the
            // most recently built client.
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            // Once connected, any subscriptions found go through handlePurchases. An empty list
            // clears the stored flag and reports not subscribed.
            startServiceConnection(() -> {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                                if (purchasesList.size() > 0) {
                                    handlePurchases(purchasesList);
                                } else {
                                    saveSubscribeValueToPref(false);
                                    if (APIListener != null)
                                        APIListener.isSubscribed(getSubscribeValueFromPref());
                                }
                            }
                        });

            });
        } else {
            if (APIListener != null)
                APIListener.onNotSupported();
        }

    }

    /**
     * Returns false for a null context. Otherwise it returns true only when Play services reports
     * SUCCESS, so missing or outdated services count as unavailable.
     */
    public static boolean isGmsAvailable(Context context) {
        return context != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Shared by all instances and left null until a constructor runs on a device with Play
     * services.
     */
    public static BillingClient billingClient;
    public PurchasesUpdatedListener purchasesUpdatedListener;
    public AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            int response = billingResult.getResponseCode();
            if (response == BillingClient.BillingResponseCode.OK) {
                saveSubscribeValueToPref(true);
                if (APIListener != null)
                    APIListener.onSuccess();

            }
        }
    };

    /**
     * Any exception, such as a null configuration instance, reads as not subscribed.
     */
    public boolean getSubscribeValueFromPref() {
        try {
            return AppConfiguration.instance.isSubscribe();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The JSON of the last verified purchase, which BillingListener sends to customers/verify-purchase.
     */
    public String getSubscribeJson() {
        return AppConfiguration.instance.getSubscribeJson();
    }

    /**
     * Unlike the getter, this catches nothing, so a null AppConfiguration.instance throws to the
     * caller.
     */
    public void saveSubscribeValueToPref(boolean value) {
        AppConfiguration.instance.setSubscribe(value);
        AppConfiguration.store(activity);
    }

    public void handlePurchases(List<Purchase> purchases) {
        // Only the first SKU of each purchase is compared with premium_ticket, and purchases for
        // any other product are skipped.
        for (Purchase purchase : purchases) {
            //if item is purchased
            if ("premium_ticket".equals(purchase.getSkus().get(0))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // A failed signature check returns from the whole method, so purchases after the
                // invalid one in the list are not processed.
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    // Invalid purchase
                    // show error to user
                    if (APIListener != null)
                        APIListener.onError("Error : invalid Purchase");

                    return;
                }
                // The purchase JSON is set on the configuration before the acknowledgement check,
                // so it is kept whether this purchase is then marked subscribed or consumed.
                AppConfiguration.instance.setSubscribeJson(purchase.getOriginalJson());

                // Acknowledged purchases count as subscribed unless the customer has a non-active subscription
                Boolean verify_acknowledged = purchase.isAcknowledged()
                        && (Customer.instance == null
                        || (Customer.instance.getSubscription() != null
                        && Customer.instance.getSubscription().getStatus().equals("active")));

                // For example, an acknowledged purchase with no loaded Customer counts as
                // subscribed. One whose customer subscription status is anything but active falls
                // through to the consume path below.
                if (verify_acknowledged) {
                    // The flag is written only when it was false, which avoids a store on every
                    // repeat. The listener still gets the current value each time.
                    if (!getSubscribeValueFromPref()) {
                        saveSubscribeValueToPref(true);
                    }
                    if (APIListener != null)
                        APIListener.isSubscribed(getSubscribeValueFromPref());
                    // Moves to the next purchase without consuming this one.
                    continue;
                }

                // The dialog is dismissed when the consume succeeds or when setting it up throws.
                dialog.showLoadingDialog("Verifying purchase.");
                try {
                    // Parsing throws on malformed purchase JSON, which lands in the catch below
                    // and skips the consume.
                    new JsonParser().parse(purchase.getOriginalJson()).getAsJsonObject();
                    ServiceGenerator.createService(SkiplinoCustomerApi.class);
                    ConsumeParams.Builder consume = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
                    // Only an OK consume result reports success and closes the dialog.
                    ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (APIListener != null)
                                APIListener.onSuccess();
                            dialog.dismissDialog();
                        }
                    };

                    // Consuming by purchase token lets the same product be bought again. The
                    // result arrives asynchronously in the listener above.
                    billingClient.consumeAsync(consume.build(), listener);
                } catch (Throwable throwable) {
                    dialog.dismissDialog();
                }
            }
            // A pending purchase only yields onPending and leaves the stored flag untouched. An
            // unspecified state clears the flag and reports an error.
            if ("premium_ticket".equals(purchase.getSkus().get(0))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                //Please complete transaction
                if (APIListener != null)
                    APIListener.onPending("Purchase is Pending. Please complete Transaction");

            } else if ("premium_ticket".equals(purchase.getSkus().get(0))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                saveSubscribeValueToPref(false);
                if (APIListener != null)
                    APIListener.onError("Purchase Status Unknown");
            }
        }
    }

    /**
     * An IOException from the check counts as an invalid signature.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhCw5o2qVhJQYGUaQy468L8Rba7Ts9Uh5PhR5CSYvfGyzFP01JuyC4guHiyKm41iarIfFpH0xOlsuNo5FvHsbQXC+7tTwERiPJe4o8cxm7gpqEp1n8zpo/EYNhKmGFhB4MyahpjVkXFvsTW6Puxa5xvN/nJfXPVpUEhPDcybAGL3t68+cJxC79MIjxP5x5t1anaBSEqKH51OpSG22zCANCP2de6GScyWSw+uUdu5u9eFQcai+cgvY1mhwEDa7FJCx1sOaaCSDxnX+xyuZ+nJXY3hN7s8uUqukThNEb15ehENehclWUmGh7c22gkngox/T1R7I8yFGvSNENIDKAXfEXwIDAQAB",
                    signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs the callback only after a successful setup. A failed setup reports nothing, and a later
     * disconnect reports an error without reconnecting.
     */
    private void startServiceConnection(Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (APIListener != null)
                    APIListener.onError("Service Disconnected");
            }

        });
    }

    /**
     * Both the product lookup and the billing flow are asynchronous. The purchase outcome arrives
     * through purchasesUpdatedListener, not from this method.
     */
    public final void initiatePurchase() {
        // Without Google Play services the constructor builds no billing client: not supported either.
        if (billingClient == null) {
            if (APIListener != null)
                APIListener.onError("Sorry Subscription not Supported. Please Update Play Store");
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add("premium_ticket");
        // The device must support subscriptions before the product is looked up. Otherwise the
        // caller gets the update-Play-Store error.
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            SkuDetailsResponseListener detailsResponseListener = (result, details) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (details != null && details.size() > 0) {
                        // The request names a single SKU, so the first returned entry is the one
                        // used.
                        BillingFlowParams subscription = getSubscriptionParams(details.get(0));
                        // Launch the billing flow
                        billingClient.launchBillingFlow(activity, subscription);
                    } else {
                        if (APIListener != null)
                            APIListener.onError("Item not Found");
                    }
                } else {
                    if (APIListener != null)
                        APIListener.onError(" Error " + result.getDebugMessage());
                }
            };
            getSkuDetails(BillingClient.SkuType.INAPP, skuList, detailsResponseListener);
        } else {
            if (APIListener != null)
                APIListener.onError("Sorry Subscription not Supported. Please Update Play Store");

        }
    }

    /**
     * Builds the query from the given product type and IDs and passes the results to the listener.
     */
    private void getSkuDetails(String type, List<String> skuList, SkuDetailsResponseListener listener) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(type)
                        .setSkusList(skuList)
                        .build()
                ,
                listener);

    }

    private BillingFlowParams getSubscriptionParams(SkuDetails skuDetails) {
        return BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
    }

    public void setAPIListener(BillingApi.BillingListenerAPI listener) {
        this.APIListener = listener;

        // Repeats the Play services check, so a listener attached after construction still
        // receives onNotSupported.
        if (!isGmsAvailable(activity) && APIListener != null) {
            APIListener.onNotSupported();
        }
    }

    /**
     * onError and onPending receive user-facing text. isSubscribed carries the stored flag after a
     * purchase check, and onSuccess follows a successful acknowledgement or consume.
     */
    public interface BillingListenerAPI {
        void onNotSupported();

        void onSuccess();

        void onPending(String msg);

        void isSubscribed(boolean value);

        void onError(String msg);
    }
}
