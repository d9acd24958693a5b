package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.core.Base64;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * A password controller.
 *
 */
public class PasswordController extends TextController {

	/**
	 * @param part The part.
	 * @param source The source property (source owner or property name).
	 */
	public PasswordController(ITlkPart part, Object source) {
		super(part, source);
	}

	@Override
	protected Object revert(Object value) {
		if (value instanceof String)
			return encrypt((String) value);
		return super.revert(value);
	}

	@Override
	protected Object convert(Object value) {
		if (value instanceof String)
			return decrypt((String) value);
		return super.convert(value);
	}

	/**
	 * Encrypt a text.
	 * 
	 * @param text The text. 
	 * @return The encrypted text.
	 */
	public static String encrypt(String text) {
		if (text != null) {
			String enc = new String(Base64.encode(text.getBytes()));
			enc = new StringBuffer(enc).reverse().toString();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < enc.length(); i++) {
				builder.append((char) (enc.charAt(i) + 4));
			}
			return builder.toString();
		}
		return null;
	}

	/**
	 * Decrypt a text.
	 * 
	 * @param text The encrypted text.
	 * @return The decrypted text.
	 */
	public static String decrypt(String text) {
		// Undoes encrypt in the opposite order: shift each char down by 4, reverse, then
		// Base64-decode. A null text gives null.
		if (text != null) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				builder.append((char) (text.charAt(i) - 4));
			}
			String result = new StringBuffer(builder.toString()).reverse().toString();
			return new String(Base64.decode(result));
		}
		return null;
	}
}
