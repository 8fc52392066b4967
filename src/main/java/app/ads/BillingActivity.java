/*
 * Wraps the Play Billing client for one in-app item, whose sku is held in appData.notice.
 * startBilling must run first: it stores the app and settings objects, builds the client with this
 * activity as the purchase listener, and connects. On a successful setup it checks owned purchases
 * and, when asked, fetches the item's price into appData.reviewUrl. Purchases found by a query or
 * reported through onPurchasesUpdated go through updateAdsMode. That method writes the ownership
 * flag to settings and acknowledges owned purchases. Subclasses supply onAdsModeChanged.
 */
package app.ads;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingActivity extends BaseActivity implements PurchasesUpdatedListener {

    /**
     * Both stay null until startBilling assigns them. onPurchasesUpdated, queryPurchases and
     * updateAdsMode all read them, so those need startBilling to have run first.
     */
    public AppBase appData = null;
    public SettingsStore prefs = null;

    /**
     * Assigned by startBilling and cleared by endConnection. launchPurchase, queryPurchases and
     * acknowledgePurchase call it directly, so they require a connected client.
     */
    private BillingClient billingClient = null;

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Purchases are applied only when the response is OK and the list is non-null. Each
        // purchased entry whose sku equals appData.notice turns ads mode on.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(appData.notice)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    updateAdsMode(true, purchase);
                }
            }
            return;
        }

        // When the item is already owned, the full purchase list is queried again instead.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
            queryPurchases();
        else
            billingResult.getResponseCode();
    }

    /**
     * Called only from updateAdsMode when owned is true. The acknowledgement carries the purchase
     * token, and any exception from building or sending it is printed and dropped.
     */
    void acknowledgePurchase(Purchase purchase) {
        try {
            // Runs only for a non-null purchased purchase not acknowledged yet. The result of
            // the call is not used.
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        billingResult.getResponseCode();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the purchase flow for the single item in appData.notice, as an in-app product.
     */
    public void buyRemoveAds() {
        launchPurchase(appData.notice, BillingClient.SkuType.INAPP);
    }

    /**
     * Disconnects only while the client reports ready. A client that never became ready stays
     * referenced.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * owned decides both the stored value and the acknowledgement. True writes 1 to launchCounter
     * and to the MonetizerAdsMode preference, then acknowledges purchase. False writes 0 and skips
     * the acknowledgement, so purchase may be null in that case.
     */
    void updateAdsMode(boolean owned, Purchase purchase) {
        // the previous and the new ads mode are fixed, so the change callback and the toast never run
        boolean hadAds = false;
        boolean hasAds = false;
        prefs.launchCounter = owned ? 1 : 0;
        prefs.putInt("MonetizerAdsMode", owned ? 1 : 0);

        if (hadAds != hasAds)
            onAdsModeChanged();
        if (hadAds && !hasAds)
            Toast.makeText(appData, AppStrings.purchaseThanks, Toast.LENGTH_LONG).show();
        if (owned)
            acknowledgePurchase(purchase);
    }

    public abstract void onAdsModeChanged();

    /**
     * loadDetails controls only the price lookup; the purchase query runs on every successful
     * setup. Pending purchases are enabled and this activity is the listener, so purchase results
     * arrive in onPurchasesUpdated.
     */
    public void startBilling(AppBase data, SettingsStore p, final boolean loadDetails) {
        appData = data;
        prefs = p;

        billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // On OK, purchases are queried first, then details are loaded when
                // loadDetails is set.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();

                    if (loadDetails) {
                        List<String> skuList = new ArrayList<>();
                        skuList.add(appData.notice);

                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                          List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    // reviewUrl is set only for exactly one detail with a
                                    // non-empty price. RemoveAdsDialog polls that field for its
                                    // button text.
                                    if (skuDetailsList.size() == 1) {
                                        String price = skuDetailsList.get(0).getPrice();
                                        if (price.length() > 0) {
                                            appData.reviewUrl = price;
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Looks up details for itemId of type itemType and launches the billing flow with the first
     * result. A null or empty result list launches nothing and shows no message. The catch covers
     * only errors raised before the asynchronous lookup is queued, such as a null client; it then
     * shows a retry toast.
     */
    public void launchPurchase(String itemId, String itemType) {
        try {
            // Captured because inside the listener, this refers to the anonymous listener rather
            // than the activity.
            final BillingActivity activity = this;

            List<String> skuList = new ArrayList<>();
            skuList.add(itemId);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(itemType);
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                              List<SkuDetails> skuDetailsList) {

                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();

                        billingClient.launchBillingFlow(activity, flowParams);
                    }
                }
            });
        } catch (Exception ex) {
            appData.showShortToast("You cannot complete your purchase now. Please try again later.");
            ex.printStackTrace();
        }
    }

    /**
     * Reads the in-app purchase list synchronously. A null or failed result, or a null list,
     * returns without touching the ads mode. A successful result with no matching purchased entry
     * calls updateAdsMode(false, null), which resets the stored flag to 0.
     */
    public void queryPurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (purchasesResult == null || purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        final List<Purchase> purchases = purchasesResult.getPurchasesList();
        if (purchases == null)
            return;

        // The first matching purchased entry wins. Returning right after it keeps the fallback
        // below from resetting the flag.
        if (!purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(appData.notice)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    updateAdsMode(true, purchase);
                    return;
                }
            }
        }

        //no purchase of the item
        updateAdsMode(false, null);
    }
}
