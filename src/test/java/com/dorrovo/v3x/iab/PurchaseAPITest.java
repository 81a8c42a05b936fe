/*
 * Drives the billing bridge end to end through the launched game. Each test calls the static
 * native entry points of PurchaseAPI and then polls ShadowLog for the status line that PurchaseAPI
 * logs as it queues a callback. Billing work finishes off the test thread, so await alternates
 * sleeping with running the main looper. Tests that need a completed purchase first reopen
 * PaidStore with a signing key and run onCreate again with a matching or mismatching public key.
 * The After method undoes the PaidStore key for the next test.
 */
package com.dorrovo.v3x.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.billingclient.api.PaidStore;
import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;
import com.dorrovo.qrevenge.R;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.iab.google.BillingV2ImplGoogle;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAPITest {

    /**
     * Opening PaidStore with null after every test leaves the next test without a signing key, as
     * the unpaid tests expect.
     */
    @After
    public void unpaid() {
        PaidStore.open(null);
    }

    private static QRevengeActivity start() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // Verbose logging is set after launch because every wait below reads the queued-callback
        // lines from the log.
        Logger.setLogLevel(Logger.LEVEL_VERBOSE);
        return activity;
    }

    private static boolean logged(String tag, String prefix) {
        // True when any line logged under tag so far starts with prefix; earlier lines count too,
        // so a status logged before the call still matches.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(prefix));
    }

    /** Waits for the billing timers and the main looper until the log line appears. */
    private static void await(String tag, String prefix) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds; the sleep lets billing threads and
        // timers run, and the idle runs whatever they posted to the main thread.
        for (int i = 0; i < 100 && !logged(tag, prefix); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The prefix becomes the failure message when the line never came.
        assertTrue(prefix, logged(tag, prefix));
        // One more idle runs work posted by the callback that logged the line, such as the toast
        // checked afterwards.
        ShadowLooper.idleMainLooper();
    }

    private static void awaitQueued(String statusAndSku) throws InterruptedException {
        await(PurchaseAPI.TAG, "QueueCallback: " + statusAndSku);
    }

    /** The store sells with storeKey; the backend gets appKey the way startApp hands it gp_key. */
    private static void paid(QRevengeActivity activity, KeyPair storeKey, KeyPair appKey) {
        PaidStore.open(storeKey.getPrivate());
        // onCreate runs again with the parsed AppFeatures.json and the Base64 X.509 form of
        // appKey's public key, so purchases signed with storeKey verify only when both pairs are
        // the same.
        activity.mInAppAPI.onCreate(activity, PurchaseAPI.parseJson(activity, "AppFeatures.json"),
                Base64.getEncoder().encodeToString(appKey.getPublic().getEncoded()));
        ShadowLooper.idleMainLooper();
    }

    private static KeyPair keyPair() throws Exception {
        // A fresh 2048-bit RSA pair per call, so two calls give different keys, which is how the
        // bad-signature test mismatches store and app.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    @Test
    public void startUpGetsPricesAndCurrencyOfTheStoreMap() throws Exception {
        start();
        assertEquals("$0.99", PurchaseAPI.nativeGetProductPrice("unlock_full_game"));
        assertEquals("$0.99", PurchaseAPI.nativeGetProductPrice("remove_ads"));
        // An unknown sku reads as an empty price rather than failing.
        assertEquals("", PurchaseAPI.nativeGetProductPrice("unknown"));
        assertEquals("USD", PurchaseAPI.nativeGetCurrency());
    }

    @Test
    public void purchaseEndsUnpaid() throws Exception {
        QRevengeActivity activity = start();
        // A positive return means the request was taken; the outcome arrives later through the
        // callback queue.
        assertTrue(PurchaseAPI.nativeStartPurchase("unlock_full_game", 1) > 0);
        awaitQueued("0, unlock_full_game");
        // With no paid store the request queues status 0 for the sku, then -1002 with an empty
        // sku.
        awaitQueued("-1002, ");
        assertFalse(logged(PurchaseAPI.TAG, "QueueCallback: 2, "));
        assertEquals(activity.getString(R.string.text_iab_purchase_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseIsGrantedThenConsumed() throws Exception {
        QRevengeActivity activity = start();
        KeyPair store = keyPair();
        paid(activity, store, store);
        PurchaseAPI.nativeStartPurchase("unlock_full_game", 1);
        // With matching keys status 2 is queued for the sku, then 10.
        awaitQueued("2, unlock_full_game");
        awaitQueued("10, unlock_full_game;");

        PurchaseAPI.nativeConsumePurchase("unlock_full_game");
        // Consuming the granted sku queues status 3.
        awaitQueued("3, unlock_full_game");
    }

    @Test
    public void purchaseWithBadSignatureIsNotGranted() throws Exception {
        QRevengeActivity activity = start();
        paid(activity, keyPair(), keyPair());
        PurchaseAPI.nativeStartPurchase("unlock_full_game", 1);
        // Waiting for the billing client's own line shows the purchase did arrive, so the missing
        // 2 and 10 come from the signature check rather than from timing.
        await(BillingV2ImplGoogle.TAG, "<BillingGoogle> Got a purchase: ");
        assertFalse(logged(PurchaseAPI.TAG, "QueueCallback: 2, "));
        assertFalse(logged(PurchaseAPI.TAG, "QueueCallback: 10, "));
    }

    @Test
    public void restoreFindsNothing() throws Exception {
        QRevengeActivity activity = start();
        PurchaseAPI.nativeRestorePurchase();
        awaitQueued("-1003, ");
        assertEquals(activity.getString(R.string.text_iab_restore_not_found_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseWithoutBillingIsNotSupported() throws Exception {
        QRevengeActivity activity = start();
        ((BillingV2ImplGoogle) activity.mInAppAPI).mIsSupported = false;
        PurchaseAPI.nativeStartPurchase("unlock_full_game", 1);
        awaitQueued("-1004, ");
        assertFalse(logged(PurchaseAPI.TAG, "QueueCallback: 0, "));
    }

    @Test
    public void rateAndReviewLaunchesTheReviewFlow() throws Exception {
        start();
        PurchaseAPI.nativeRequestRateAndReviewApp();
        // Idling lets the dialog posted to the main thread be shown.
        ShadowLooper.idleMainLooper();
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(review.isShowing());
        assertEquals("Rate Quantum Revenge", shadowOf(review).getTitle().toString());
    }
}
