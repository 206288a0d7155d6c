// Stand-in for OpenIAB's Inventory (a billing service, not rebuilt here): the products the store
// lists and the purchases the user owns, by SKU. The stand-in store fills only the products, so
// every inventory it answers holds no purchase.
package org.onepf.oms.appstore.googleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public List<String> getAllOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<String>();
        for (Map.Entry<String, Purchase> entry : mPurchaseMap.entrySet()) {
            if (itemType.equals(entry.getValue().getItemType())) {
                skus.add(entry.getKey());
            }
        }
        return skus;
    }
}
