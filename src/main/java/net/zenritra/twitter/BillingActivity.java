/*
 * Sells one in-app item that turns ads off. onCreate builds the billing client and connects; a
 * setup result of OK leads to querySkuDetails, whose callback opens the purchase flow for the
 * first item returned. The purchase result arrives in onPurchasesUpdated, which turns ads off on a
 * completed or already-owned purchase, shows a toast and closes the activity. If setup does not
 * return OK, or the service disconnects, nothing further runs and the activity stays open.
 */
package net.zenritra.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import net.zenritra.twitter.utils.ads.AdUtils;

public class BillingActivity extends Activity implements PurchasesUpdatedListener {

    /**
     * Set once in onCreate and used by every later step, so none of them may run before onCreate.
     */
    private BillingClient billingClient;

    // Query item details.
    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("true_ad_free_option");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // "inapp" asks for a one-time product, not a subscription.
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), this::onSkuDetailsResponse);
    }

    private void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A null or empty list means the item could not be found, which counts as a failed
        // purchase and closes the activity.
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            // Only one item id was asked for, so the first entry is the one to buy.
            SkuDetails skuDetails = skuDetailsList.get(0);

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(this, flowParams);
        } else {
            Toast.makeText(this, R.string.message_failed_purchase, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any other setup code stops the flow here, with no message shown.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onBillingReady(BillingActivity.this);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Google Billing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        @BillingClient.BillingResponseCode int responseCode = billingResult.getResponseCode();

        // OK alone is not enough: because pending purchases are enabled, an OK result can carry a
        // purchase that is still pending, and hasPurchased then returns false.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (hasPurchased(purchases)) {
                    AdUtils.setAdsEnabled(this, false);
                    Toast.makeText(this, R.string.message_ads_have_been_removed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.message_failed_purchase, Toast.LENGTH_SHORT).show();
                }
                break;
            // The item is owned already, so ads are turned off as on success, with no purchase to
            // acknowledge.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                AdUtils.setAdsEnabled(this, false);
                Toast.makeText(this, R.string.message_ads_have_been_removed, Toast.LENGTH_SHORT).show();
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Toast.makeText(this, R.string.message_failed_purchase, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.message_failed_purchase, Toast.LENGTH_SHORT).show();
        }

        // Runs for every response code, so each result ends the activity after its toast.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Billing.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous; the item query starts only from the setup callback.
        startConnection();
    }

    static void onBillingReady(BillingActivity activity) {
        activity.querySkuDetails();
    }

    /**
     * Returns true if any purchase is in the PURCHASED state and acknowledges each such purchase
     * that is not yet acknowledged, ignoring the outcome. For example, a pending purchase and an
     * unacknowledged purchased one give true and one acknowledge call. A null list gives false.
     */
    private boolean hasPurchased(List<Purchase> purchases) {
        boolean purchased = false;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchased = true;
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(acknowledgeParams, result -> {
                        });
                    }
                }
            }
        }
        return purchased;
    }
}
