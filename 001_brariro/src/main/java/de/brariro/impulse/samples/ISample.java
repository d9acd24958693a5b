package de.brariro.impulse.samples;

/**
 * A sample of a samples source.
 */
public interface ISample {

	/**
	 * Format id that lets the display choose the format of a value.
	 */
	public static final String FORMAT_DEFAULT = "Default";

}
