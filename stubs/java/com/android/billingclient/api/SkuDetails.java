// Stand-in for Play Billing's SkuDetails: one product of the local billing service's catalogue.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String mSku;
    private final String mType;
    private final String mTitle;
    private final String mPrice;
    private final String mCurrency;

    SkuDetails(String sku, String type, String title, String price, String currency) {
        mSku = sku;
        mType = type;
        mTitle = title;
        mPrice = price;
        mCurrency = currency;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mCurrency;
    }

    /** Subscriptions of the local service renew monthly; in-app products have no period. */
    public String getSubscriptionPeriod() {
        return BillingClient.SkuType.SUBS.equals(mType) ? "P1M" : "";
    }
}
