package de.brariro.impulse.samples;

/**
 * What a display shows of a samples source.
 */
public interface ISamplesDisplayInformation {

	String getSamplesUri();

	/**
	 * Compared with the source's getRelease, a smaller release marks an older state.
	 */
	long getSamplesRelease();

	String getLabel();

	String getIconId();

}
