/*
 * Checks ISecurity.verifyPurchase against an RSA key pair made in the test. The purchase JSON is
 * signed with SHA1withRSA, and the Base64 public key and signature are passed as strings. Only the
 * untouched text with its own signature and a decodable key is accepted.
 */
package com.dorrovo.v3x.iab.google;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ISecurityTest {
    @Test
    public void verifiesOnlyTheSignedPurchase() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String json = "{\"productId\":\"com.dorrovo.qrevenge.unlock_full_game\",\"purchaseState\":1}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        // The signature is Base64 text, the same form verifyPurchase takes for the key.
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        assertTrue(ISecurity.verifyPurchase(key, json, signature));
        // Changing one field after signing breaks the match even though the signature itself is
        // unchanged.
        assertFalse(ISecurity.verifyPurchase(key, json.replace("\"purchaseState\":1", "\"purchaseState\":2"), signature));
        assertFalse(ISecurity.verifyPurchase(key, json, ""));
        assertFalse(ISecurity.verifyPurchase("", json, signature));
        // A key text that does not decode to the public key is refused too.
        assertFalse(ISecurity.verifyPurchase("PLACEHOLDER-NO-STORE-KEY", json, signature));
    }
}
