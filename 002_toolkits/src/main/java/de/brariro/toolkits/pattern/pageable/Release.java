/*
 * Packs change counters into one long: bits 0-15 count extensions, 16-31 reductions, 32-47 minor
 * changes, 48-62 major changes, and the sign bit marks a final release. A value of 0 means not
 * released. A major change clears the lower counters and the final bit.
 */
package de.brariro.toolkits.pattern.pageable;

public class Release {

	public final static int NOT_RELEASED = 0;
	/**
	 * All bits set, so isFinal is true and isVolatile is false.
	 */
	public final static int FINAL_RELEASE = -1;

	// ********************************************************************************************
	// Operations
	// ********************************************************************************************

	public static boolean isReleased(long release) {
		return release != NOT_RELEASED;
	}

	public static boolean isVolatile(long release) {
		// True while the sign bit, the final marker, is clear.
		return release >= 0;
	}

	public static boolean isFinal(long release) {
		return release < 0;
	}

	public static int extended(long release) {
		return (short) (release >> 0 & 0xffffl);
	}

	public static int reduced(long release) {
		return (short) (release >> 16 & 0xffffl);
	}

	public static int minorChanged(long release) {
		return (short) (release >> 32 & 0xffffl);
	}

	public static int mayorChanged(long release) {
		// The mask keeps 15 bits because bit 63 is the final marker.
		return (short) (release >> 48 & 0x7fffl);
	}

	public static boolean isExtended(long release, long previous) {
		return extended(release) != extended(previous);
	}

	public static boolean isReduced(long release, long previous) {
		return reduced(release) != reduced(previous);
	}

	public static boolean isMinorChanged(long release, long previous) {
		return minorChanged(release) != minorChanged(previous);
	}

	public static boolean isMayorChanged(long release, long previous) {
		return mayorChanged(release) != mayorChanged(previous);
	}

	public static long extend(long release) {
		long extended = extended(release);
		long extend = extended + 1;
		if (extended == 0xffffl)
			return majorChange(release);
		return (release & ~(0xffffl << 0)) | ((extend & 0xffffl) << 0);
	}

	public static long reduce(long release) {
		long reduced = reduced(release);
		long reduce = reduced + 1l;
		if (reduced == 0xffffl)
			return majorChange(release);
		return (release & ~(0xffffl << 16)) | ((reduce & 0xffffl) << 16);
	}

	public static long minorChange(long release) {
		long minor = minorChanged(release);
		long minor2 = minor + 1l;
		if (minor == 0xffffl)
			return majorChange(release);
		return (release & ~(0xffffl << 32)) | ((minor2 & 0xffffl) << 32);
	}

	/**
	 * Builds a fresh value with only the major field set. Example: majorChange(0) has major 0,
	 * major2 1, and returns 2 << 48, which reads back as 2; at 0x7fff major2 wraps to 0, giving 1
	 * << 48.
	 */
	public static long majorChange(long release) {
		long major = mayorChanged(release);
		long major2 = major + 1l;
		if (major == 0x7fffl)
			major2 = 0;
		return (major2 + 1) << 48;
	}

	public static long finalize(long release) {
		// Sets the sign bit, leaving the counters untouched.
		return release | 0x8000000000000000l;
	}

	public static long change(long release, boolean majorOnEmpty, boolean finish, boolean extend, boolean reduce, boolean minor, boolean major) {

		// increments set by flags

		if (extend)
			release = Release.extend(release);
		if (reduce)
			release = Release.reduce(release);
		if (minor)
			release = Release.minorChange(release);
		// Applied last, so a major change wipes counters bumped by the earlier flags.
		if (major)
			release = Release.majorChange(release);

		// finish set by parameter

		if (finish && Release.isVolatile(release))
			release = Release.finalize(release);

		// non empty set by parameter

		if (majorOnEmpty && release == 0)
			release = 1l;

		// With majorOnEmpty a result of 0 becomes 1, so isReleased then reports true.
		return release;
	}
}
