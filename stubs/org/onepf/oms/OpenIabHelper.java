// Stand-in for OpenIAB's OpenIabHelper (a billing service, not rebuilt here) that always answers
// unpaid: setup succeeds, the store lists every queried SKU but the inventory holds no purchase,
// every purchase flow ends in a failure result with no purchase, and every consume fails.
// Listeners are called at once, on the caller's thread.
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike OpenIAB, the constructor, dispose and the Options builder ignore their arguments and keep
 * no state, and no store is searched for or bound.
 */
public class OpenIabHelper {

    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    public static class Options {

        public static class Builder {

            public Builder setStoreSearchStrategy(int storeSearchStrategy) {
                return this;
            }

            public Builder setVerifyMode(int verifyMode) {
                return this;
            }

            public Builder addStoreKey(String storeName, String publicKey) {
                return this;
            }

            public Options build() {
                return new Options();
            }
        }
    }

    private final Inventory mInventory = new Inventory();

    public OpenIabHelper(Context context, Options options) {
    }

    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(IabResult.RESPONSE_OK, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (querySkuDetails) {
            listSkus(ITEM_TYPE_INAPP, moreSkus);
        }
        return mInventory;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, IabHelper.QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, moreSkus, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus, IabHelper.QueryInventoryFinishedListener listener) {
        if (querySkuDetails) {
            listSkus(ITEM_TYPE_INAPP, moreItemSkus);
            listSkus(ITEM_TYPE_SUBS, moreSubsSkus);
        }
        listener.onQueryInventoryFinished(new IabResult(IabResult.RESPONSE_OK, "Inventory refresh successful."), mInventory);
    }

    private void listSkus(String itemType, List<String> skus) {
        if (skus != null) {
            for (String sku : skus) {
                if (mInventory.getSkuDetails(sku) == null) {
                    mInventory.addSkuDetails(new SkuDetails(itemType, sku));
                }
            }
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener) {
        launchSubscriptionPurchaseFlow(activity, sku, requestCode, listener, null);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing unavailable: " + sku + " cannot be bought."), null);
    }

    public void consumeAsync(List<Purchase> purchases, IabHelper.OnConsumeMultiFinishedListener listener) {
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            results.add(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing unavailable: nothing can be consumed."));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    /**
     * Always false, whereas OpenIAB's helper handles the result of its own purchase request and
     * reports it as handled; here no purchase flow ever starts an activity.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
