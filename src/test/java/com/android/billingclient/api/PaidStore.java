package com.android.billingclient.api;

import java.security.PrivateKey;

/**
 * Test code only: with a key the local store sells, signing each purchase with it; null makes it
 * unpaid again and forgets its purchases.
 */
public final class PaidStore {
    public static void open(PrivateKey storeKey) {
        synchronized (BillingClient.sOwned) {
            BillingClient.sStoreKey = storeKey;
            BillingClient.sOwned.clear();
            BillingClient.sOwnedType.clear();
        }
    }
}
