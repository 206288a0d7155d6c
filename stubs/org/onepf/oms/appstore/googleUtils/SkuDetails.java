// Stand-in for OpenIAB's SkuDetails (a billing service, not rebuilt here): a product the store
// lists. The stand-in store knows no prices or texts: the title is the SKU, the rest is empty.
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {

    private final String mItemType;
    private final String mSku;

    public SkuDetails(String itemType, String sku) {
        mItemType = itemType;
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mItemType;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getPrice() {
        return "";
    }

    public String getTitle() {
        return mSku;
    }

    public String getDescription() {
        return "";
    }
}
