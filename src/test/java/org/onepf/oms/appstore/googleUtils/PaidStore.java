package org.onepf.oms.appstore.googleUtils;

/**
 * Test code alone sets the billing stand-in to paid: it puts a purchase of the store into the
 * inventory that the stand-in answers with, to test what a purchase unlocks.
 */
public final class PaidStore {

    private PaidStore() {
    }

    /** A purchased subscription of the store, whose purchase data is json. */
    public static void own(Inventory inventory, String sku, String publicationDate, String json) {
        Purchase purchase = new Purchase();
        purchase.mItemType = "subs";
        purchase.mAppstoreName = "com.google.play";
        purchase.mDeveloperPayload = publicationDate;
        purchase.mOriginalJson = json;
        purchase.mSignature = "signature";
        inventory.mPurchaseMap.put(sku, purchase);
    }

    /** The stand-in unpaid again. */
    public static void clear(Inventory inventory) {
        inventory.mPurchaseMap.clear();
    }
}
