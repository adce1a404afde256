package dk.alririo.bmp.bicore.encryption;

import android.os.Build;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Static helpers for deriving keys, reading device identifiers and hashing text.
 */
public class EncryptionUtils {

	/**
	 * Derives a 256-bit key from the password and salt with PBKDF2-HMAC-SHA1 over 1000 rounds. The
	 * same password and salt always yield the same key.
	 */
	public static SecretKey generateKey(char[] password, byte[] salt)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Number of PBKDF2 hardening rounds to use. Larger values increase
		// computation time.
		final int iterations = 1000;
		// Generate a 256-bit key
		final int outputKeyLength = 256;
		SecretKeyFactory secretKeyFactory = SecretKeyFactory
				.getInstance("PBKDF2WithHmacSHA1");
		KeySpec keySpec = new PBEKeySpec(password, salt, iterations,
				outputKeyLength);
		return secretKeyFactory.generateSecret(keySpec);
	}

    public static String getDeviceSerialNumber() {
        try {
            // Looked up by reflection, so a missing field produces null instead of a link error.
            Field serial = Build.class.getField("SERIAL");
            return (String) serial.get(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Concatenates the build fingerprint and the serial with no separator. A null part is skipped,
     * so the result can be an empty string.
     */
    public static String getBuildFingerprintAndDeviceSerial() {
        StringBuilder result = new StringBuilder();
        String fingerprint = Build.FINGERPRINT;
        if (fingerprint != null) {
            result.append(fingerprint);
        }
        String serial = getDeviceSerialNumber();
        if (serial != null) {
            result.append(serial);
        }
        return result.toString();
    }

	/**
	 * Returns the MD5 hash of the string as lowercase hex digits.
	 * @param text the text to hash.
	 * @return the hex encoded hash, or an empty string if MD5 is unavailable.
	 */
	public static final String getMD5Hash(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the hash of non-ASCII text depends
			// on that charset.
			md.update(text.getBytes());
			byte byteData[] = md.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				StringBuilder hex = new StringBuilder(Integer.toHexString(0xFF & byteData[i])); 
				// Left-pads each byte to two hex digits, for example 0x0a becomes "0a" rather than
				// "a", so the output is always 32 characters.
				while(hex.length()<2)
					hex.insert(0, "0");
				hexString.append(hex);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
