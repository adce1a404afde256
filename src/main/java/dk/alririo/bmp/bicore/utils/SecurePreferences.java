/*
 * Wraps one private SharedPreferences file: put encrypts each value with AES in CBC mode under a
 * fresh random IV and stores the IV and ciphertext together, and getString splits and decrypts
 * them. Every key goes through toKey first, so put, getString and containsKey agree on the stored
 * name. The AES key is derived once per instance, in the constructor.
 */
package dk.alririo.bmp.bicore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import dk.alririo.bmp.bicore.encryption.EncryptionUtils;
import dk.alririo.bmp.bicore.log.LogsHandler;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are AES encrypted with a key derived from the device, and whose
 * keys are hashed when asked for.
 */
public class SecurePreferences {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private final SharedPreferences preferences;
	private final boolean encryptKeys;
	private final SecretKey key;

	private SecurePreferences(Context context, String preferenceName, boolean encryptKeys) throws Exception {
		this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		this.encryptKeys = encryptKeys;
		SecretKey derived = EncryptionUtils.generateKey(
				EncryptionUtils.getBuildFingerprintAndDeviceSerial().toCharArray(),
				context.getPackageName().getBytes("UTF-8"));
		// Rewraps the derived key's bytes as an AES key so that Cipher.init accepts it for
		// TRANSFORMATION.
		this.key = new SecretKeySpec(derived.getEncoded(), "AES");
	}

	/**
	 * Each call builds a new instance and derives the key again; any failure in the derivation
	 * surfaces as an unchecked IllegalStateException.
	 */
	public static SecurePreferences getInstance(Context context, String preferenceName, boolean encryptKeys) {
		try {
			return new SecurePreferences(context, preferenceName, encryptKeys);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String toKey(String key) {
		return encryptKeys ? EncryptionUtils.getMD5Hash(key) : key;
	}

	public void put(String key, String value) {
		// A null value removes the entry instead of storing it, so getString returns null for that
		// key afterwards.
		if (value == null) {
			preferences.edit().remove(toKey(key)).commit();
			return;
		}
		try {
			// A new 16-byte IV, the AES block size, is used on every write, so storing the same
			// value twice gives different stored text.
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
			// The stored form is Base64 of the IV, a colon, then Base64 of the ciphertext; NO_WRAP
			// keeps newlines out and Base64 has no colon, so getString's split yields exactly
			// these two parts.
			preferences.edit().putString(toKey(key), Base64.encodeToString(iv, Base64.NO_WRAP) + ":"
					+ Base64.encodeToString(encrypted, Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean containsKey(String key) {
		return preferences.contains(toKey(key));
	}

	/**
	 * @return the stored value, or null when there is none or it cannot be decrypted
	 */
	public String getString(String key) {
		String stored = preferences.getString(toKey(key), null);
		if (stored == null) {
			return null;
		}
		try {
			// parts[0] is the IV and parts[1] the ciphertext; a stored value without a colon, or
			// one written under a different key, fails here or in doFinal and ends in the catch.
			String[] parts = stored.split(":");
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(Base64.decode(parts[0], Base64.NO_WRAP)));
			return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			// A decode or decrypt failure is logged and returned as null, the same result as a
			// missing key.
			LogsHandler.logException(e);
			return null;
		}
	}
}
