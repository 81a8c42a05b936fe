/*
 * Static helpers that report identity values for the device and the app: the signing certificate
 * digest in two formats, a random identifier persisted in preferences, the locale, model, build
 * user, version code and an id. GetAppVersion and GetPID read AppActivity.mSingleton, so they need
 * it set first. Of the public statics, only AppId is read here.
 */
package com.dorrovo.v3x;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class ProductionServices
{
	private final static String TAG = "ProductionServices";

	public static String UserId;
	public static String AppId;
	public static boolean RegisterOrUnregister;

	/**
	 * Appends one byte as two uppercase hex digits, folding negatives into 0..255 first; for
	 * example, b = -1 becomes 255, giving high 15 and low 15 and appending "FF", while b = 10
	 * appends "0A".
	 */
	public static void byteToString(StringBuilder sb, byte b)
	{
		int unsignedByte = b < 0 ? b + 256 : b;
		int high = unsignedByte / 16;
		int low = unsignedByte % 16;
		sb.append("0123456789ABCDEF".substring(high, high + 1));
		sb.append("0123456789ABCDEF".substring(low, low + 1));
	}

	/**
	 * Returns the SHA-1 digest of the single signing certificate as colon-separated hex pairs, 20
	 * bytes giving 59 characters. Failures come back as text starting "(ERROR" or "ERROR", not as
	 * exceptions, so callers must check the string.
	 */
	public static String GetSHA1CertFingerprint(Context ctx)
	{
		String hex = "(ERROR)";
		try
		{
			PackageManager pm = ctx.getPackageManager();
			String packageName = ctx.getPackageName();
			int flags = PackageManager.GET_SIGNATURES;
			PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
			Signature[] signatures = packageInfo.signatures;
			if (0 == signatures.length)
			{
				hex = "ERROR: NO SIGNATURE.";
			} else if (1 < signatures.length)
			{
				hex = "ERROR: MULTIPLE SIGNATURES";
			} else
			{
				Signature signature = signatures[0];
				MessageDigest digest = MessageDigest.getInstance("SHA1");
				digest.update(signature.toByteArray());
				final byte[] sha1Fingerprint = digest.digest();

				// Extract this 20-byte fingerprint into colon-separated,
				// hex-formatted pairs
				StringBuilder hexFingerprint = new StringBuilder();
				for (int i = 0; i < sha1Fingerprint.length; i++)
				{
					if (i > 0)
						hexFingerprint.append(":");
					ProductionServices.byteToString(hexFingerprint,
							sha1Fingerprint[i]);
				}
				hex = hexFingerprint.toString();
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			hex = "(ERROR: package not found)";
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			hex = "(ERROR: SHA1 algorithm not found)";
		}

		return hex;
	}

	/**
	 * Unlike GetSHA1CertFingerprint, this uses the first certificate even when there are several.
	 * "SHA" names SHA-1. Base64.DEFAULT ends the result with a newline, and any failure returns an
	 * empty string.
	 */
	public static String GetKeyHashes(Context context)
	{
		// Returns the Base64 SHA hash of the first signing certificate
		PackageInfo info;
		try
		{
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures.length > 0)
			{
				Signature signature = signatures[0];
				MessageDigest md = MessageDigest.getInstance("SHA");

				md.update(signature.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			Log.e("name not found", e.toString());
		} catch (NoSuchAlgorithmException e)
		{
			Log.e("no such an algorithm", e.toString());
		}

		return "";
	}

	/**
	 * A fresh UUID is only the fallback: once a value is stored, getString returns it, so the
	 * first call's UUID is reused for good. Every call writes the value back with a synchronous
	 * commit.
	 */
	public static String getUniqueIndentifier(Context context)
	{
		String uuid = UUID.randomUUID().toString();
		SharedPreferences preferences = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
		uuid = preferences.getString("Value", uuid);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Value", uuid);
		editor.commit();
		return uuid;
	}
	
	public static String GetLocale()
	{
		// Gives a three-letter code such as "eng", not the two-letter form.
		return Locale.getDefault().getISO3Language();
	}

	public static String GetDeviceModel()
	{
		return Build.MODEL;
	}

	public static String GetAlias()
	{
		return Build.USER;
	}

	public static String GetAppVersion()
	{
		// "1" is returned when the package lookup fails.
		String app_ver = "1";
		try
		{
			app_ver = String.valueOf(AppActivity.mSingleton.getPackageManager()
					.getPackageInfo(
							AppActivity.mSingleton.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			app_ver = "1";
		}
		return app_ver;
	}
	
	public static String GetPID()
	{
		// Uses the advertising id when one is set and falls back to the persisted UUID.
		String uuid = AnalyticsAPI.AdvertisingID;
		if(null==uuid)
		{
			uuid = getUniqueIndentifier(AppActivity.mSingleton);
		}
		return uuid;
	}

	public static String GetAppID()
	{
		return AppId;
	}
}
