/*
 * Base class for store billing backends, with static entry points that start purchases, consumes
 * and restores and hand results back asynchronously. Each native* call takes a fresh integer key
 * from GetKey and returns it at once. The work later reaches the in-app object on
 * AppActivity.mSingleton through the main looper, and results come back to the registered
 * IabListener through QueueCallback under that same key. Instance state maps public SKUs to
 * store-specific private SKUs, loaded from an asset by parseJson and installed by onCreate.
 * onCreate must run before any callback is queued or any SKU list is built, since those paths use
 * the static listener.
 */
package com.dorrovo.v3x.iab;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchaseAPI implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "PurchaseAPI";

    public static final int V3X_BILLING_API_NONE 		= 0;
    public static final int V3X_BILLING_API_GOOGLE 		= 1;
    public static final int V3X_BILLING_API_AMAZON 		= 2;
    public static final int V3X_BILLING_API_OUYA		= 3;
    public static final int V3X_BILLING_API_MICROSOFT	= 4;
    public static final int V3X_BILLING_API_APPLE       = 5;
    public static final int V3X_BILLING_API_SAMSUNGAPPS	= 6;

    /**
     * Delay in milliseconds, applied before start and consume requests run and before every
     * listener callback is delivered.
     */
    private final static int THREAD_DELAY = 500;

    /**
     * Static so the static callback path can reach the listener an instance registers in onCreate;
     * it is null until onCreate runs.
     */
    private static IabListener s_Listener;
    public Map<String,String> mSkuMap;
    /**
     * Counter behind GetKey; keys start at 1 and rise by one per request.
     */
    public static int mGenKey = 0;
    public static HashMap<String, String> lPriceMap = new HashMap<String, String>();

    public static String TrimSpace(String price) {
        Logger.v(TAG, price);
        return price.replace('\u00A0', ' ');
    }

    public static int GetKey() { return ++mGenKey; }

    /**
     * Each call creates its own Timer, so the listener runs on a background timer thread, not the
     * UI thread, 500 ms later.
     */
    public static void QueueCallback(final int key, final int status, final String sku) {
        Logger.v(TAG, "QueueCallback: " + status + ", " + sku);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                s_Listener.onIabQueueCallback(key, status, sku);
            }
        }, THREAD_DELAY);
    }

    /**
     * Reached from a timer thread; the consume is posted to the main looper so the store call runs
     * on the UI thread. If unsupported, status -1004 with an empty SKU goes back under the same
     * key.
     */
    public static void asyncConsumePurchase(final String sku, final int key) {
        if (!AppActivity.mSingleton.mInAppAPI.IsSupported()) {
            QueueCallback(key, -1004, "");
        } else {
            Handler mainHandler = new Handler(AppActivity.mSingleton.getMainLooper());   // in UI thread
            mainHandler.post(new Runnable() {
            @Override
                public void run() {
                    AppActivity.mSingleton.mInAppAPI.Consume(key, sku);
                }
            });
        }
    }

    public static void asyncStartPurchase(final String sku, final int type, final int key) {
        if (!AppActivity.mSingleton.mInAppAPI.IsSupported()) {
            Logger.e(TAG, "IAB not supported");
            QueueCallback(key, -1004, "");
        } else {
            Logger.v(TAG, "nativeStartPurchase " + sku + ", " + type);
            // The listener gets status 0 with this SKU for the key, 500 ms later, before the
            // purchase itself has been posted.
            QueueCallback(key, 0, sku);

            Handler mainHandler = new Handler(AppActivity.mSingleton.getMainLooper());   // in UI thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A type of 3 requests a subscription; any other type is a one-time product.
                    AppActivity.mSingleton.mInAppAPI.Purchase(key, sku, type == 3);
                }
            });
        }
    }

    //---------------------------------------------------------------------------------------------

    public void onCreate(final IabListener listener, final Map<String, String> skuMap) {
        // The listener is stored statically and the SKU map per instance.
        s_Listener = listener;
        mSkuMap = skuMap;
    }

    // Public SKU to Private SKU
    public String ToPrivate(String publicSku) {
        // Null for a public SKU absent from the map.
        return mSkuMap.get(publicSku);
    }

    /**
     * Keeps the private SKUs whose public key the listener reports as non-subscription. It returns
     * an empty list when no map is set but null when nothing matches, so callers must handle both.
     */
    public List<String> ToPrivateSkuList() {
        List<String> products = new ArrayList<String>();

        if (mSkuMap == null) {
            return products;
        }

        for(Map.Entry<String, String> entry : mSkuMap.entrySet()) {
            if (!s_Listener.isIabSubscription(entry.getKey())) {
                products.add(entry.getValue());
            }
        }

        return (products.size() > 0) ? products : null;
    }

    /**
     * Mirror of ToPrivateSkuList that keeps only subscriptions, with the same empty-versus-null
     * results.
     */
    public List<String> ToPrivateSubList() {
        List<String> products = new ArrayList<String>();

        if (mSkuMap == null) {
            return products;
        }

        for(Map.Entry<String, String> entry : mSkuMap.entrySet()) {
            if (s_Listener.isIabSubscription(entry.getKey())) {
                products.add(entry.getValue());
            }
        }

        return (products.size() > 0) ? products : null;
    }

    // Private SKU to Public SKU
    public String ToPublicSku(String sku) {
        // Linear case-insensitive search over private values; the first match in HashMap order
        // wins. An unknown SKU such as "abc" comes back unchanged.
        for(Map.Entry<String, String> entry : mSkuMap.entrySet()) {
            if (sku.equalsIgnoreCase(entry.getValue())) {
                return entry.getKey();
            }
        }

        return sku;
    }

    public abstract boolean RestoreTransactions(int key);

    /**
     * Reads a UTF-8 asset whose top-level "store" object holds public-to-private SKU strings, so
     * {"store":{"gems":"x.gems"}} yields gems -> x.gems. A read failure gives an empty map; a JSON
     * failure keeps the entries added before it.
     */
    public static Map<String,String> parseJson(Context context, String filename) {
        Map<String,String> map = new HashMap<String,String>();

        String json = "";
        try {
            InputStream is = context.getAssets().open(filename);

            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return map;
        }

        try {
            JSONObject obj = new JSONObject(json);
            obj = obj.getJSONObject("store");

            Iterator<String> iter = obj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = obj.getString(key);
                map.put(key, value);
            }

            Logger.v(TAG, map.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * The caller matches later listener callbacks by the returned key. It returns -1 when no
     * in-app object is set, yet a key is still drawn from the counter.
     */
    public static int nativeStartPurchase(final String sku, final int type) {
        final int key = GetKey();

        if (AppActivity.mSingleton.mInAppAPI == null) {
            Logger.e(TAG, "IAB not set");
            return -1;
        }

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                asyncStartPurchase(sku, type, key);
            }
        }, THREAD_DELAY);

        return key;
    }

    public static int nativeConsumePurchase(final String sku) {
        final int key = GetKey();

        if (AppActivity.mSingleton.mInAppAPI == null) {
            return -1;
        }

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                asyncConsumePurchase(sku, key);
            }
        }, THREAD_DELAY);

        return key;
    }

    /**
     * Unlike start and consume, this checks support and posts to the UI thread right away, with no
     * initial timer delay.
     */
    public static int nativeRestorePurchase() {
        final int key = GetKey();

        if (AppActivity.mSingleton.mInAppAPI == null) {
            return -1;
        }

        if (!AppActivity.mSingleton.mInAppAPI.IsSupported()) {
            QueueCallback(key, -1004, "");
        } else {
            Handler mainHandler = new Handler(AppActivity.mSingleton.getMainLooper());   // in UI thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppActivity.mSingleton.mInAppAPI.RestoreTransactions(key);
                }
            });
        }

        return key;
    }

    /**
     * The first price recorded for a product wins; later values for the same id are ignored.
     */
    public static void SetPriceForProduct(String productId, String priceValue) {
        if (!lPriceMap.containsKey(productId)) {
            lPriceMap.put(productId, TrimSpace(priceValue));
        }
    }

    /**
     * An empty string for products with no recorded price.
     */
    public static String nativeGetProductPrice(String productId) {
        if (lPriceMap.containsKey(productId)) {
            return lPriceMap.get(productId);
        }

        return "";
    }

    public static String nativeGetCurrency() {
        if (AppActivity.mSingleton.mInAppAPI == null) {
            return "";
        }

        return AppActivity.mSingleton.mInAppAPI.getCurrency();
    }

    public static void nativeRequestRateAndReviewApp() {
        if (AppActivity.mSingleton.mInAppAPI == null) {
            return;
        }

        AppActivity.mSingleton.mInAppAPI.RequestRateAndReviewApp();
    }

    //---------------------------------------------------------------------------------------------

    public abstract void onCreate(final IabListener listener,
                                  final Map<String,String> skuMap, String baseKey);

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * A false result sends status -1004 through QueueCallback in the start, consume and restore
     * paths.
     */
    public abstract boolean IsSupported();

    public abstract boolean Consume(int key, String sku);

    /**
     * isSubscription is true only when asyncStartPurchase received type 3.
     */
    public abstract boolean Purchase(int key, String sku, boolean isSubscription);

    public abstract void RequestRateAndReviewApp();

    public abstract String getCurrency();
}
