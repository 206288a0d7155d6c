// Stand-in for OpenIAB's Purchase (a billing service, not rebuilt here): an owned item. The
// stand-in store sells nothing, so it never creates one; the fields are the plain state a
// purchase carries.
package org.onepf.oms.appstore.googleUtils;

public class Purchase {

    String mItemType;
    String mAppstoreName;
    int mPurchaseState;
    String mDeveloperPayload;
    String mOriginalJson;
    String mSignature;

    public String getItemType() {
        return mItemType;
    }

    public String getAppstoreName() {
        return mAppstoreName;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
