// Stand-in for Play Billing's Purchase: the purchase JSON the store signed, and its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mData;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mData = new JSONObject(jsonPurchaseInfo);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(mData.optString("productId"));
        return skus;
    }

    public int getPurchaseState() {
        // Gives the stored number as it is, 0 when absent; Play Billing maps its own codes
        // instead, 4 to PENDING and any other to PURCHASED.
        return mData.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getDeveloperPayload() {
        return mData.optString("developerPayload");
    }

    public long getPurchaseTime() {
        return mData.optLong("purchaseTime");
    }

    public boolean isAcknowledged() {
        return mData.optBoolean("acknowledged");
    }

    public String getPurchaseToken() {
        return mData.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson;
    }
}
