/*
 * Checks the install facts ProductionServices reports under Robolectric: a certificate fingerprint
 * and a key hash that must hold the same digest, a unique id that stays the same across calls, and
 * fixed version, locale and PID values.
 */
package com.dorrovo.v3x;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductionServicesTest {
    @Test
    public void staticsDescribeTheSignedInstall() throws Exception {
        QRevengeActivity activity = GameHost.launch();

        String fingerprint = ProductionServices.GetSHA1CertFingerprint(activity);
        // Twenty colon-separated pairs of uppercase hex, the text form of a 20-byte digest.
        assertTrue(fingerprint, fingerprint.matches("([0-9A-F]{2}:){19}[0-9A-F]{2}"));
        // The key hash is the same SHA-1 digest in Base64.
        byte[] digest = new byte[20];
        String[] pairs = fingerprint.split(":");
        // Each pair is parsed back to a byte, rebuilding the digest that the Base64 key hash must
        // decode to.
        for (int i = 0; i < 20; i++) {
            digest[i] = (byte) Integer.parseInt(pairs[i], 16);
        }
        assertArrayEquals(digest, Base64.decode(ProductionServices.GetKeyHashes(activity), Base64.DEFAULT));

        String id = ProductionServices.getUniqueIndentifier(activity);
        // A second call returns the same id.
        assertEquals(id, ProductionServices.getUniqueIndentifier(activity));
        assertEquals("102", ProductionServices.GetAppVersion());
        assertEquals("eng", ProductionServices.GetLocale());
        // GetPID returns the value held in AnalyticsAPI.AdvertisingID.
        assertEquals(AnalyticsAPI.AdvertisingID, ProductionServices.GetPID());
    }
}
