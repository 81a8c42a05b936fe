// Stand-in for Play Billing's BillingClient: a local billing service in this process. It is always
// unpaid: it connects, answers details for the products asked, holds no purchases and ends every
// purchase flow USER_CANCELED. Nothing here gives it a key: only test code may, to make it paid.
// Callbacks run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // Price of every product in the local catalogue, in the device's currency.
    private static final double PRICE = 0.99;

    // One store for the process: its signing key (none: unpaid) and the purchases it made, by token.
    static PrivateKey sStoreKey;
    /**
     * Purchases live only in these static maps, so every client in the process shares them and all
     * are gone when the process ends, unlike Play, which keeps them on its servers.
     */
    static final Map<String, JSONObject> sOwned = new LinkedHashMap<>();
    static final Map<String, String> sOwnedType = new LinkedHashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Takes a missing listener and needs no enablePendingPurchases call, which does nothing
         * here; Play Billing's builder throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Reaches no service, so setup always reports OK and onBillingServiceDisconnected is never
        // called.
        mMainHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    /** The local service has the subscriptions feature. */
    public BillingResult isFeatureSupported(String feature) {
        // Any feature name gives OK in this stub.
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * No call here checks isReady, unlike Play Billing, which answers SERVICE_DISCONNECTED when
     * not connected. Every id gets details, whether or not it was ever set up, priced at PRICE and
     * titled by the text after its last dot: "app.gold" gives "gold".
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.mSkus) {
            String title = sku.substring(sku.lastIndexOf('.') + 1);
            details.add(new SkuDetails(sku, params.mType, title, format.format(PRICE),
                    format.getCurrency().getCurrencyCode()));
        }
        mMainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code;
        List<Purchase> purchases = null;
        synchronized (sOwned) {
            String sku = params.mSkuDetails.getSku();
            if (sStoreKey == null) {
                code = BillingResponseCode.USER_CANCELED;
            } else if (owns(sku)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else {
                JSONObject json = new JSONObject();
                String token = UUID.randomUUID().toString();
                try {
                    json.put("orderId", "LOCAL." + token)
                            .put("packageName", activity.getPackageName())
                            .put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                            .put("purchaseToken", token)
                            .put("acknowledged", false);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                sOwned.put(token, json);
                sOwnedType.put(token, params.mSkuDetails.getType());
                code = BillingResponseCode.OK;
                purchases = new ArrayList<>();
                purchases.add(signed(json));
            }
        }
        final int result = code;
        final List<Purchase> list = purchases;
        mMainHandler.post(() -> mListener.onPurchasesUpdated(new BillingResult(result), list));
        // Returns OK at once and shows no purchase screen; the outcome reaches the listener later
        // on the main looper.
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (sOwned) {
            for (Map.Entry<String, JSONObject> entry : sOwned.entrySet()) {
                if (skuType.equals(sOwnedType.get(entry.getKey()))) {
                    purchases.add(signed(entry.getValue()));
                }
            }
        }
        mMainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (sOwned) {
            JSONObject json = sOwned.get(params.mPurchaseToken);
            if (json != null) {
                try {
                    json.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                code = BillingResponseCode.OK;
            }
        }
        final int result = code;
        mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(result)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code;
        synchronized (sOwned) {
            sOwnedType.remove(params.mPurchaseToken);
            code = sOwned.remove(params.mPurchaseToken) != null
                    ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        final int result = code;
        mMainHandler.post(() -> listener.onConsumeResponse(new BillingResult(result), params.mPurchaseToken));
    }

    private static boolean owns(String sku) {
        for (JSONObject json : sOwned.values()) {
            if (sku.equals(json.optString("productId"))) {
                return true;
            }
        }
        return false;
    }

    // The store signs the purchase JSON with its key (SHA1withRSA, Base64).
    private static Purchase signed(JSONObject json) {
        String data = json.toString();
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(sStoreKey);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return new Purchase(data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
