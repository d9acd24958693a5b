/*
 * Decrypts a Base64 string with a Triple-DES (DESede) key, splits the plaintext into a data block
 * and a DSA signature, and checks that signature against an X.509-encoded public key. Only when it
 * verifies is the data block split into 16 UTF-8 strings, stored under the names in
 * IKey.KEY_SECTIONS. These are laid over the preset values and wrapped in a LoadedKey. Any
 * exception along the way is caught, so the result then rests on the presets alone.
 */
package de.brariro.toolkits.keys;

import de.brariro.toolkits.core.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key loader class.
 *
 */
public class KeyLoader {

	/**
	 * Decrypt a key.
	 * 
	 * @param label       The label.
	 * @param encrypted   The encrypted keys.
	 * @param preset      The preset key-values.
	 * @param priority    The priority.
	 * @param sKeyData    The symetric key data.
	 * @param pKeyData    The public key data.
	 * @return the loaded key.
	 */
	public static LoadedKey decrypt(String label, String encrypted, Map<String, String> preset, int priority, byte[] sKeyData, byte[] pKeyData) {
		// Presets go in first so that decrypted sections with the same name replace them. A failed
		// decryption or verification still yields a key built from the presets.
		Map<String, String> values = new HashMap<String, String>();
		if (preset != null) {
			values.putAll(preset);
		}
		try {
			// All three inputs are required for decryption; if any is null, only the presets
			// count.
			if ((encrypted != null) && (sKeyData != null) && (pKeyData != null)) {
				byte[] encryptedData = Base64.decode(encrypted);

				Key symetricKey = new SecretKeySpec(sKeyData, "DESede");
				Cipher cipher = Cipher.getInstance("DESede");
				cipher.init(Cipher.DECRYPT_MODE, symetricKey);
				byte[] signedData = cipher.doFinal(encryptedData);

				// The plaintext holds two length-prefixed pieces: the signed data, then the
				// signature.
				byte[][] splitted = (signedData != null) && (signedData.length > 0) ? split(signedData, 2) : null;
				if (splitted != null) {
					byte[] keyDataCombined = splitted[0];
					byte[] signature = splitted[1];
					KeyFactory keyFactory = KeyFactory.getInstance("DSA");

					EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(pKeyData);
					PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

					Signature sig = Signature.getInstance(publicKey.getAlgorithm());
					sig.initVerify(publicKey);
					sig.update(keyDataCombined, 0, keyDataCombined.length);
					// The signature covers exactly the bytes of keyDataCombined, so the sections
					// are read only after that whole block verifies.
					if (sig.verify(signature)) {
						splitted = split(keyDataCombined, 16);
						if (splitted != null) {
							for (int i = 0; i < 16; i++) {
								String value = new String(splitted[i], "UTF-8");
								// Empty sections are skipped, so a preset with the same name keeps
								// its value.
								if (!value.isEmpty()) {
									values.put(IKey.KEY_SECTIONS[i], value);
								}
							}
						}
					}
				}
			}
		} catch (Throwable th) {
		}
		// A key is returned only if presets or decrypted sections supplied at least one value;
		// otherwise null.
		if (!values.isEmpty()) {
			LoadedKey loaded = new LoadedKey(label, values, priority);
			return loaded;
		} else {
			return null;

		}
	}

	/**
	 * Reads pieces as a two-byte big-endian length followed by that many bytes. For example, 00 03
	 * 'a' 'b' 'c' 00 00 gives "abc" and an empty piece. It returns null if a length runs past the
	 * end and ignores any bytes after the last piece. Running out of bytes before a length prefix
	 * throws, which decrypt catches.
	 */
	private static byte[][] split(byte[] combined, int pieces) {
		byte[][] splitted = new byte[pieces][];
		int pos = 0;
		for (int i = 0; i < pieces; i++) {
			// Masking with 0xFF undoes sign extension, so byte 0x81 counts as 129, not -127.
			int size = (combined[pos++] & 0x000000FF) * 256;
			size += combined[pos++] & 0x000000FF;
			if ((size + pos) > combined.length) {
				return null;
			}
			splitted[i] = new byte[size];
			System.arraycopy(combined, pos, splitted[i], 0, size);
			pos += size;
		}
		return splitted;
	}

}
