package com.dorrovo.v3x.iab.google;

import android.text.TextUtils;
import android.util.Base64;

import com.dorrovo.v3x.Logger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: SHA1withRSA over the purchase JSON, verified
 * with the store's X.509 public key given in Base64.
 */
public class ISecurity
{
	public static final String TAG = "PurchaseAPI/Security";

	/**
	 * False on any empty input, a key that cannot be read or a signature that does not match.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
	{
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
		{
			Logger.w(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try
		{
			byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (IllegalArgumentException | GeneralSecurityException e)
		{
			Logger.e(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}
}
