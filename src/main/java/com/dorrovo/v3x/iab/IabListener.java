/*
 * Callbacks a billing backend uses to report results and classify SKUs.
 */
package com.dorrovo.v3x.iab;

public interface IabListener {
    public void onIabQueueCallback(int key, int status, String sku);
    public boolean isIabSubscription(String publicSku);
}
