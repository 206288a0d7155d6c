/*
 * Wraps a store inventory and a SKU list for one publication. It maps each SKU,
 * case-insensitively, to the product id it matched in the publication or its type, and maps that
 * id back. From this it derives the listing order, the count, the type and the display title of
 * each product. Listings put in-app products first and subscriptions after, and subscriptions are
 * offered only when no other publication has a later date. getOriginalIdForType is the core query,
 * and every index, count and presence check runs it again against the inventory.
 */
package com.galdaro.visor.billing;

import android.text.TextUtils;
import android.util.Log;

import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class BillingItems {

    private static final String LOG_TAG = "BillingItems";

    /**
     * Last dot-separated SKU segments that mark a daily subscription; they are compared after
     * upper-casing.
     */
    private final String SUFFIX_DAY = "DIARIA";
    private final String SUFFIX_DAY_NEWSPLEX = "V01";
    /**
     * Numeric SKU suffixes, counted in days, that each select a subscription period text.
     */
    private final int SUFFIX_WEEKLY = 7;
    private final int SUFFIX_MONTHLY = 30;
    private final int SUFFIX_BIMONTLY = 60;
    private final int SUFFIX_QUARTERLY = 90;
    private final int SUFFIX_BIANNUAL = 180;
    private final int SUFFIX_ANNUAL = 365;

    private List<String> mSKUList;
    private Inventory mInv;
    private Publication mPublication;
    /**
     * Two-way maps between store SKUs and the ids they matched. The stored id keeps its own
     * casing, which may differ from the SKU's, and a SKU that matched nothing has no entry.
     */
    private Hashtable<String, String> mSKUtoOriginalId;
    private Hashtable<String, String> mOriginalIdToSKU;
    private List<Publication> mPublications;

    /**
     * Each SKU goes through three match passes: the publication's consumid or its store product
     * id, then the type's product id list, then the publication's list for that type. A later
     * match overwrites an earlier one for the same SKU. A null skuList or inv throws
     * IllegalArgumentException.
     */
    public BillingItems(List<String> skuList, Inventory inv, Publication publication, PublicationType publication_type, List<Publication> allPublications) {

        if (skuList != null && inv != null) {

            mSKUList = skuList;
            mInv = inv;
            mPublication = publication;
            mPublications = allPublications;

            mSKUtoOriginalId = new Hashtable<String, String>();
            mOriginalIdToSKU = new Hashtable<String, String>();
            for (String sku : skuList) {

                if (mPublication != null) {

                    if (mPublication.getConsumid() != null && sku.equalsIgnoreCase(mPublication.getConsumid())) {
                        mSKUtoOriginalId.put(sku, mPublication.getConsumid());
                        mOriginalIdToSKU.put(mPublication.getConsumid(), sku);
                    } else if (mPublication.getStoreproductid() != null && sku.equalsIgnoreCase(mPublication.getStoreproductid())) {
                        mSKUtoOriginalId.put(sku, mPublication.getStoreproductid());
                        mOriginalIdToSKU.put(mPublication.getStoreproductid(), sku);
                    }
                }

                if (publication_type != null && publication_type.getStoreProductIdList() != null) {
                    for (String originalSKUToCompare : publication_type.getStoreProductIdList()) {
                        if (sku.equalsIgnoreCase(originalSKUToCompare)) {
                            mSKUtoOriginalId.put(sku, originalSKUToCompare);
                            mOriginalIdToSKU.put(originalSKUToCompare, sku);
                        }
                    }
                }

                if (mPublication != null) {
                    for (String originalSKUToCompare : mPublication.getStoreProductIdList(publication_type)) {
                        if (sku.equalsIgnoreCase(originalSKUToCompare)) {
                            mSKUtoOriginalId.put(sku, originalSKUToCompare);
                            mOriginalIdToSKU.put(originalSKUToCompare, sku);
                        }
                    }
                }

            }
        } else {
            Log.e(LOG_TAG, "Los parametros skuList [" + skuList + "] e inv [" + inv + "] no pueden ser null");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the matched ids of inventory SKUs whose type equals the given type, in skuList
     * order, or null when none match; a null type matches every type. The type comes from getType,
     * with getItemType as the fallback. For "subs" the whole result is null unless this
     * publication is the latest. SKUs missing from the inventory are logged and skipped.
     */
    public List<String> getOriginalIdForType(String type) {

        List<String> itemSkuListAttime = null;

        if (mInv != null && mSKUList != null) {

            if ("subs".equals(type)) {
                if (!publicationIsFirst()) {
                    return null;
                }
            }

            for (String sku : mSKUList) {

                SkuDetails productDetail = mInv.getSkuDetails(sku);
                if (productDetail != null) {
                    String skuType = productDetail.getType();
                    if (skuType == null) {
                        skuType = productDetail.getItemType();
                    }

                    if (type == null || (type != null && type.equals(skuType))) {
                        if (itemSkuListAttime == null) {
                            itemSkuListAttime = new ArrayList<String>();
                        }
                        itemSkuListAttime.add(mSKUtoOriginalId.get(sku));
                    }
                } else {
                    Log.e(LOG_TAG, "No existe en el market el SKU [" + sku + "]");
                }
            }
        } else {
            Log.e(LOG_TAG, "Los parametros skuList (" + mSKUList + ") e inv (" + mInv + ") no pueden ser null en la llamada a retrieveSKUproduct");
        }

        return itemSkuListAttime;
    }


    /**
     * Dates are parsed as integers and only a strictly larger one fails the check, so ties count
     * as first. With the current date 7 and others at 5 and 7 the result is true; a 9 in the list
     * makes it false.
     */
    public boolean publicationIsFirst() {

        boolean isFirst = true;
        int actual = Integer.valueOf(mPublication.getDate());

        for (Publication pub : mPublications) {
            int temp = Integer.valueOf(pub.getDate());

            if (temp > actual) {
                isFirst = false;
                break;
            }
        }

        return isFirst;
    }

    /**
     * Indexes in-app ids first, then subscription ids offset by the in-app count, and maps the
     * chosen id back to its SKU. For example, with 2 in-app ids and 3 subscription ids, index 3
     * reads subscription 1.
     */
    public String getSKUForIndex(int i) {

        List<String> d = getOriginalIdForType("inapp");
        List<String> di;

        if (d != null) {
            if (i < d.size()) {
                return mOriginalIdToSKU.get(d.get(i));
            } else {
                di = getOriginalIdForType("subs");
                return mOriginalIdToSKU.get(di.get(i - d.size()));
            }
        } else {
            di = getOriginalIdForType("subs");
            return mOriginalIdToSKU.get(di.get(i));
        }

    }

    public boolean areThereSuscription() {

        boolean isThere = false;

        List<String> di = getOriginalIdForType("subs");

        if (di != null) {
            if (di.size() > 0) {
                isThere = true;
            }
        }
        return isThere;

    }

    public boolean areThereInApp() {

        boolean isThere = false;

        List<String> di = getOriginalIdForType("inapp");

        if (di != null) {
            if (di.size() > 0) {
                isThere = true;
            }
        }
        return isThere;

    }

    /**
     * Returns null for a SKU that matched no id.
     */
    public String getOriginalIdForSKU(String sku) {
        return (mSKUtoOriginalId != null) ? mSKUtoOriginalId.get(sku) : null;
    }


    public SkuDetails getDetail(String sku) {
        return mInv.getSkuDetails(sku);
    }

    public Publication getPublication() {
        return mPublication;
    }

    /**
     * Gives the same total that getSKUForIndex walks through: subscriptions count only for the
     * latest publication, and in-app items are added on top.
     */
    public int getItemCount() {

        int c = 0;

        List<String> di = getOriginalIdForType("subs");
        List<String> d = getOriginalIdForType("inapp");

        if (di != null) {

            if (publicationIsFirst()) {
                c += di.size();
            }
        }
        if (d != null) {
            c += d.size();
        }

        return c;
    }


    /**
     * Builds the display title. For in-app items it uses the store description, then the
     * publication name, then the SKU. For subscriptions it uses the upper-cased period text picked
     * by the SKU's last dot-separated segment, so "a.b.30" gives the monthly text and "a.diaria"
     * the daily one. A SKU of unknown type is returned unchanged.
     */
    public String getLiteralForSKU(String sku) {

        String literal;

        if (sku == null) {
            return sku;
        }

        Boolean isItPlexSubscription = isSubscription(sku);

        if (isItPlexSubscription == null) {
            return sku;
        }

        String suffix;

        if (!isItPlexSubscription) {

            literal = "";

            SkuDetails productDetail = getDetail(sku);

            if (productDetail != null) {
                literal = productDetail.getDescription();
            }

            if (TextUtils.isEmpty(literal)) {

                literal = mPublication.getName();
            }

            if (TextUtils.isEmpty(literal)) {
                literal = sku;
            }

        } else {

            literal = sku;
            String[] tags = sku.split("\\.");

            if (tags != null && tags.length > 0) {

                suffix = tags[tags.length - 1];

                if (suffix.toUpperCase().equals(SUFFIX_DAY) || suffix.toUpperCase().equals(SUFFIX_DAY_NEWSPLEX)) {
                    literal = ResourceResolver.getTextByLevel("text_billing_sus_daily").toUpperCase();
                } else {

                    try {
                        // A non-numeric suffix throws here and is ignored, and an unlisted number
                        // matches no case; either way the literal stays the SKU.
                        int n = Integer.valueOf(suffix);

                        switch (n) {
                            case SUFFIX_WEEKLY:
                                literal = ResourceResolver.getTextByLevel("text_billing_sus_weekly").toUpperCase();
                                break;
                            case SUFFIX_MONTHLY:
                                literal = ResourceResolver.getTextByLevel("text_billing_sus_monthly").toUpperCase();
                                break;
                            case SUFFIX_BIMONTLY:
                                literal = ResourceResolver.getTextByLevel("text_billing_sus_bimestral").toUpperCase();
                                break;
                            case SUFFIX_QUARTERLY:
                                literal = ResourceResolver.getTextByLevel("text_billing_sus_quarterly").toUpperCase();
                                break;
                            case SUFFIX_BIANNUAL:
                                literal = ResourceResolver.getTextByLevel("text_billing_sus_biannual").toUpperCase();
                                break;
                            case SUFFIX_ANNUAL:
                                literal = ResourceResolver.getTextByLevel("text_billing_sus_annual").toUpperCase();
                                break;
                        }

                    } catch (NumberFormatException e) {
                    }
                }
            }
        }

        return literal;
    }


    /**
     * Returns true for "subs" and false for "inapp", compared case-insensitively, and null for a
     * null SKU or any other type. getItemType is read only when getType is null.
     */
    public Boolean isSubscription(String sku) {
        if (sku != null) {
            String type = null;
            SkuDetails skuDetail = mInv.getSkuDetails(sku);
            if (skuDetail.getType() != null) {
                type = skuDetail.getType();
                if (type.equalsIgnoreCase("subs")) {
                    return true;
                } else if (type.equalsIgnoreCase("inapp")) {
                    return false;
                }
            } else if (skuDetail.getItemType() != null) {
                type = skuDetail.getItemType();
                if (type.equalsIgnoreCase("subs")) {
                    return true;
                } else if (type.equalsIgnoreCase("inapp")) {
                    return false;
                }
            }
        }
        return null;
    }

    /**
     * Lists in-app ids, then subscription ids, each with its count; a part is left out when its
     * list is null, so the result can be empty.
     */
    @Override
    public String toString() {

        String dump = "";

        List<String> d = getOriginalIdForType("inapp");
        List<String> di = getOriginalIdForType("subs");

        if (d != null) {
            dump = "INAPP (" + d.size() + ")" + d + " ";
        }
        if (di != null) {
            dump += "SUBS (" + di.size() + ")" + di;
        }

        return dump;
    }
}
