// Stand-in for OpenIAB's IabHelper (a billing service, not rebuilt here): only the listener types
// through which OpenIabHelper answers.
package org.onepf.oms.appstore.googleUtils;

import java.util.List;

public interface IabHelper {

    interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
