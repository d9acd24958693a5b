/*
 * Holds a key's label, value map and priority. Validity is decided once, in the constructor, from
 * the VALID_FROM, VALID_UNTIL and META entries. Afterwards setInValid can clear it, but nothing
 * sets it back to true.
 */
package de.brariro.toolkits.keys;

import de.brariro.toolkits.core.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Represents a loaded key.
 *
 */
public class LoadedKey implements IKey {

	private String label;
	private Map<String, String> values;
	private int priority;
	private boolean valid = false;

	/**
	 * Constructor for LoadedKey.
	 *
	 * @param label    The label.
	 * @param values   The key-map.
	 * @param priority The key priority.
	 */
	public LoadedKey(String label, Map<String, String> values, int priority) {
		this.label = label;
		// The map is stored as given, so later changes made by the caller show up in contains and
		// get.
		this.values = values;
		this.priority = priority;
		valid = true;
		Date from = null;
		Date to = null;
		Date now = new Date();
		String meta = null;

		// Dates use the pattern dd.MMM.yyyy with English month abbreviations. A parse failure
		// skips the remaining reads in this block, so later entries are not checked.
		try {
			if (values.containsKey("VALID_FROM")) {
				from = (new SimpleDateFormat("dd.MMM.yyyy", Locale.ENGLISH)).parse(values.get("VALID_FROM"));
			}
			if (values.containsKey("VALID_UNTIL")) {
				to = (new SimpleDateFormat("dd.MMM.yyyy", Locale.ENGLISH)).parse(values.get("VALID_UNTIL"));
			}
			if (values.containsKey("META")) {
				meta = values.get("META");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A start date exactly equal to now still counts as valid; only a later start invalidates.
		if ((from != null) && from.after(now)) {
			valid = false;
		}
		if ((to != null) && to.before(now)) {
			valid = false;
		}
		// Any META value that Utils.isEmpty does not treat as empty makes the key invalid.
		if (!Utils.isEmpty(meta)) {
			valid = false;
		}
	}

	@Override
	public boolean contains(String key) {
		return values.containsKey(key);
	}

	@Override
	public String get(String key) {
		return values.get(key);
	}

	@Override
	public int getPriority() {
		return priority;
	}

	public void setInValid() {
		valid = false;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public String getLabel() {
		return label;
	}

}
