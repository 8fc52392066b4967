package app.ads;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingActivity extends BaseActivity implements n1.e_2 {

    public AppBase appData = null;
    public SettingsStore prefs = null;

    private BillingClient billingClient = null;

    @Override
    public void b(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Purchases are applied only when a() is 0 and the list is non-null. Each entry whose e()
        // equals appData.notice and whose b() is 1 turns ads mode on.
        if (billingResult.a() == 0 && purchases != null) {

            for (Purchase purchase : purchases) {
                if (purchase.e().equals(appData.notice) && purchase.b() == 1) {
                    updateAdsMode(true, purchase);
                }
            }
            return;
        }

        // When a() is 7, the full purchase list is queried again instead.
        if (billingResult.a() == 7)
            queryPurchases();
        else
            billingResult.a();
    }

    void acknowledgePurchase(Purchase purchase) {
        try {
            // Runs only for a non-null purchase with b() equal to 1 and f() false. The result of
            // the call is not used.
            if (purchase != null && purchase.b() == 1 && !purchase.f()) {
                n1.a_2 acknowledgePurchaseParams =
                        n1.a_2.b()
                                .b(purchase.c())
                                .a();

                billingClient.a(acknowledgePurchaseParams, new n1.b_2() {
                    @Override
                    public void a(@NonNull BillingResult billingResult) {
                        billingResult.a();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void buyRemoveAds() {
        launchPurchase(appData.notice, BillingClient.SkuType.INAPP);
    }

    /**
     * billingClient becomes null here, so startBilling must run again before any query or
     * purchase.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.c()) {
            billingClient.b();
            billingClient = null;
        }
    }

    void updateAdsMode(boolean owned, Purchase purchase) {
        // the previous and the new ads mode are fixed, so the change callback and the toast never run
        boolean hadAds = false;
        boolean hasAds = false;
        // The same 1/0 value goes into launchCounter and is persisted under "MonetizerAdsMode".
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
     * Must run before the other billing methods, since their callbacks use appData, prefs and
     * billingClient set here.
     */
    public void startBilling(AppBase data, SettingsStore p, final boolean loadDetails) {
        appData = data;
        prefs = p;

        billingClient = BillingClient.e(this).b()
                .c(this).a();

        billingClient.h(new n1.c_2() {
            @Override
            public void a(@NonNull BillingResult billingResult) {
                // On a() equal to 0, purchases are queried first, then details are loaded when
                // loadDetails is set.
                if (billingResult.a() == 0) {
                    queryPurchases();

                    if (loadDetails) {
                        List<String> skuList = new ArrayList<>();
                        skuList.add(appData.notice);

                        SkuDetailsParams.Builder params = SkuDetailsParams.c();
                        params.b(skuList).c(BillingClient.SkuType.INAPP);
                        billingClient.g(params.a(), new n1.f_2() {
                            public void a(@NonNull BillingResult billingResult,
                                          List<SkuDetails> skuDetailsList) {
                                if (billingResult.a() == 0 && skuDetailsList != null) {
                                    // reviewUrl is set only for exactly one detail with a
                                    // non-empty b(). RemoveAdsDialog polls that field for its
                                    // button text.
                                    if (skuDetailsList.size() == 1) {
                                        String price = skuDetailsList.get(0).b();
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
            public void b() {
            }
        });
    }

    public void launchPurchase(String itemId, String itemType) {
        try {
            final BillingActivity activity = this;

            List<String> skuList = new ArrayList<>();
            skuList.add(itemId);

            SkuDetailsParams.Builder params = SkuDetailsParams.c();
            params.b(skuList).c(itemType);
            billingClient.g(params.a(), new n1.f_2() {
                public void a(@NonNull BillingResult billingResult,
                              List<SkuDetails> skuDetailsList) {

                    // An empty or null detail list starts no flow and gives no feedback.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        BillingFlowParams flowParams = BillingFlowParams.e()
                                .b(skuDetails)
                                .a();

                        billingClient.d(activity, flowParams);
                    }
                }
            });
        } catch (Exception ex) {
            // Reached when a call here throws, for example after endConnection has cleared
            // billingClient.
            appData.showShortToast("You cannot complete your purchase now. Please try again later.");
            ex.printStackTrace();
        }
    }

    public void queryPurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.f(BillingClient.SkuType.INAPP);

        // A null or non-OK result returns early and leaves the stored ads mode unchanged.
        if (purchasesResult == null || purchasesResult.c() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        final List<Purchase> purchases = purchasesResult.b();
        if (purchases == null)
            return;

        if (!purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (purchase.e().equals(appData.notice) && purchase.b() == 1) {
                    updateAdsMode(true, purchase);
                    // The first matching purchase decides, and the remaining entries are skipped.
                    return;
                }
            }
        }

        //no purchase of the item
        updateAdsMode(false, null);
    }
}
