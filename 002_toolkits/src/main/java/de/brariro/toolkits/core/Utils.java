/*
 * Static helpers for lenient number and boolean parsing with caller-supplied defaults, range
 * checks that return IValidationResult values, file and stream reading and writing, null-tolerant
 * equality and direction-aware comparison, and a console logger. Parsers turn format errors into
 * the default, and most file and stream helpers return null, false or an empty result instead of
 * throwing. The logging methods share two static fields: enableLog, which gates log and slog, and
 * started, the class-load time that every log line is measured from. execute runs an external
 * command and returns its stdout lines followed by its stderr lines.
 */
package de.brariro.toolkits.core;

import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class Utils {
	
	/**
	 * Direction codes for the compare overloads: SORT_NONE makes each typed compare return 0,
	 * SORT_UP turns x into -1 so the base result is negated, and any other value, SORT_DOWN
	 * included, multiplies the base result as it is.
	 */
	public static final int SORT_NONE = 0;
	
	public static final int SORT_DOWN = 1;
	
	public static final int SORT_UP = 2;
	
	public static final int DEFAULT_TEXT_LIMIT = 256;
	
	/**
	 * Counts 1 bits by testing the low bit and shifting right, e.g. 11 (binary 1011) gives 3; the
	 * loop only runs while v > 0, so any negative input returns 0.
	 */
	public final static int bitsSet(int v) {
		int c;
		for (c = 0; v > 0; v >>= 1) {
			if ((v & 1) != 0)
				c++;
		}
		return c;
	}

	/**
	 * Brute-force search; the outer bound keeps i + j inside source. Example: source {1,2,3,2,3},
	 * search {2,3}, fromIndex 2 returns 3. An empty search never reaches the return inside the
	 * loop, so it yields -1.
	 */
	public static int findFirst(byte[] source, byte[] search, int fromIndex) {
		for (int i = fromIndex; i < source.length - search.length + 1; ++i) {
			for (int j = 0; j < search.length; ++j) {
				if (source[i + j] != search[j])
					break;
				if (j == search.length - 1)
					return i;
			}
		}
		return -1;
	}

	public final static String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A new SimpleDateFormat per call, because that class is not thread-safe and must not be
	 * shared; the time is the default time zone's local time.
	 */
	public static String now() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);

		return sdf.format(cal.getTime());
	}

	public static long millies() {
		return System.currentTimeMillis();
	}

	public static String doub(String input) {
		return input + input;
	}

	/**
	 * Integer.decode accepts sign, "0x", "0X" or "#" for hex and a leading 0 for octal, so " 0x1F
	 * " gives 31 and "010" gives 8; null, malformed or out-of-int-range text returns i.
	 */
	public static int parseInt(String input, int i) {
		try {
			if (input == null)
				return i;
			return Integer.decode(input.trim());
		} catch (NumberFormatException e) {
			return i;
		}
	}

	/**
	 * Same rules as parseInt but with Long.decode and the long range.
	 */
	public static long parseLong(String input, long l) {
		try {
			if (input == null)
				return l;
			return Long.decode(input.trim());
		} catch (NumberFormatException e) {
			return l;
		}
	}

	/**
	 * rng[0] is an inclusive minimum and rng[1] an inclusive maximum; either may be left out by
	 * passing fewer values. Bounds are taken with intValue, so 2.9 acts as 2. Example:
	 * checkInt("12", 0, 10) returns the out-of-range result.
	 */
	public static IValidationResult checkInt(String input, Number... rng) {
		try {
			if (input == null)
				return ValidationResult.NUMBER_FORMAT_ERROR;
			int l = Integer.decode(input.trim());
			if (rng != null && (rng.length >= 1 && rng[0].intValue() > l || rng.length >= 2 && rng[1].intValue() < l))
				return ValidationResult.outOfRangeError(rng);

			return ValidationResult.OK;
		} catch (NumberFormatException e) {
			return ValidationResult.NUMBER_FORMAT_ERROR;
		}
	}

	/**
	 * Same as checkInt but decodes and compares as long.
	 */
	public static IValidationResult checkLong(String input, Number... rng) {
		try {
			if (input == null)
				return ValidationResult.NUMBER_FORMAT_ERROR;
			long l = Long.decode(input.trim());
			if (rng != null && (rng.length >= 1 && rng[0].longValue() > l || rng.length >= 2 && rng[1].longValue() < l))
				return ValidationResult.outOfRangeError(rng);

			return ValidationResult.OK;
		} catch (NumberFormatException e) {
			return ValidationResult.NUMBER_FORMAT_ERROR;
		}
	}

	/**
	 * Float.parseFloat accepts forms such as "1e3", "NaN" and "Infinity", but not "0x10" without a
	 * binary exponent, which returns f.
	 */
	public static float parseFloat(String input, float f) {
		try {
			if (input == null)
				return f;
			return Float.parseFloat(input);
		} catch (NumberFormatException e) {
			return f;
		}
	}

	public static double parseDouble(String input, double d) {
		try {
			if (input == null)
				return d;
			return Double.parseDouble(input);
		} catch (NumberFormatException e) {
			return d;
		}
	}

	/**
	 * Range rules as in checkInt, compared as float; "NaN" passes any range because both
	 * comparisons are false.
	 */
	public static IValidationResult checkFloat(String input, Number... rng) {
		try {
			if (input == null)
				return ValidationResult.NUMBER_FORMAT_ERROR;
			float f = Float.parseFloat(input);
			if (rng != null && (rng.length >= 1 && rng[0].floatValue() > f || rng.length >= 2 && rng[1].floatValue() < f))
				return ValidationResult.outOfRangeError(rng);

			return ValidationResult.OK;
		} catch (NumberFormatException e) {
			return ValidationResult.NUMBER_FORMAT_ERROR;
		}
	}

	public static IValidationResult checkDouble(String input, Number... rng) {
		try {
			if (input == null)
				return ValidationResult.NUMBER_FORMAT_ERROR;
			double d = Double.parseDouble(input);
			if (rng != null && (rng.length >= 1 && rng[0].doubleValue() > d || rng.length >= 2 && rng[1].doubleValue() < d))
				return ValidationResult.outOfRangeError(rng);

			return ValidationResult.OK;
		} catch (NumberFormatException e) {
			return ValidationResult.NUMBER_FORMAT_ERROR;
		}
	}

	/**
	 * Matches by prefix in exactly three casings, so "trueish" gives true while "tRUE" gives
	 * defaultB.
	 */
	public static boolean parseBoolean(String input, boolean defaultB) {
		if (input == null)
			return defaultB;
		if (input.startsWith("true") || input.startsWith("TRUE") || input.startsWith("True"))
			return true;
		if (input.startsWith("false") || input.startsWith("FALSE") || input.startsWith("False"))
			return false;
		return defaultB;
	}

	/**
	 * Accepts the same prefixes as parseBoolean, so text passing here parses without falling back
	 * to the default.
	 */
	public static IValidationResult checkBoolean(String input) {
		if (input == null)
			return ValidationResult.BOOLEAN_FORMAT_ERROR;

		if (input.startsWith("true") || input.startsWith("TRUE") || input.startsWith("True"))
			return ValidationResult.OK;
		if (input.startsWith("false") || input.startsWith("FALSE") || input.startsWith("False"))
			return ValidationResult.OK;
		return ValidationResult.BOOLEAN_FORMAT_ERROR;
	}

	/**
	 * Decimal text comes back as a Double ("42" gives 42.0). Only text that parseDouble rejects
	 * reaches Long.decode, after leading zeros are dropped (at least one character kept) unless it
	 * contains a lowercase x. So "0x1F" gives 31L, but "0X1F" loses its zero, becomes "X1F" and
	 * returns the default.
	 */
	public static Number parseNumber(String input, Number number) {
		if (input == null)
			return number;
		try {
			return Double.parseDouble(input);
		} catch (NumberFormatException e) {
			try {
				String substring = input;
				while (substring.startsWith("0") && substring.length() > 1 && !substring.contains("x"))
					substring = substring.substring(1);

				return Long.decode(substring).longValue();
			} catch (NumberFormatException e1) {
				return number;
			}
		}
	}

	/**
	 * Same chain as parseNumber, then true or false in any case, else the text itself. That text
	 * has had its leading zeros stripped, so "007abc" returns "7abc".
	 */
	public static Object parseValue(String input, Object number) {
		if (input == null)
			return number;
		try {
			return Double.parseDouble(input);
		} catch (NumberFormatException e) {
			String substring = input;
			try {
				while (substring.startsWith("0") && substring.length() > 1 && !substring.contains("x"))
					substring = substring.substring(1);

				return Long.decode(substring).longValue();
			} catch (NumberFormatException e1) {
				if (substring.equalsIgnoreCase("true"))
					return true;
				if (substring.equalsIgnoreCase("false"))
					return false;
				return substring;
			}
		}
	}

	/**
	 * Mirrors parseValue step by step but reports the class parseValue would return; the two must
	 * change together. Null input gives null.
	 */
	public static Class<?> typeOfValue(String input) {
		if (input == null)
			return null;
		try {
			Double.parseDouble(input);
			return Double.class;
		} catch (NumberFormatException e) {
			String substring = input;
			try {
				while (substring.startsWith("0") && substring.length() > 1 && !substring.contains("x"))
					substring = substring.substring(1);

				Long.decode(substring).longValue();
				return Long.class;
			} catch (NumberFormatException e1) {
				if (substring.equalsIgnoreCase("true"))
					return Boolean.class;
				if (substring.equalsIgnoreCase("false"))
					return Boolean.class;
				return String.class;
			}
		}
	}

	/**
	 * inclusive applies to both ends, and a null bound leaves that side open. Example: inRange(10,
	 * 0, 10, false) is false, and with true it is true. All values are compared as doubles.
	 */
	public static boolean inRange(Number value, Number min, Number max, boolean inclusive) {
		if (min != null && !inclusive && value.doubleValue() <= min.doubleValue())
			return false;
		if (min != null && inclusive && value.doubleValue() < min.doubleValue())
			return false;
		if (max != null && !inclusive && value.doubleValue() >= max.doubleValue())
			return false;
		if (max != null && inclusive && value.doubleValue() > max.doubleValue())
			return false;
		return true;
	}

	/**
	 * Returns null only when the file cannot be opened; a read error gives "" from the helper.
	 * Lines are joined with no separator.
	 */
	public static String readStringFromFile(String filename, String charset) {
		InputStream is = null;
		try {
			is = new FileInputStream(new File(filename));
			return readStringFromInputStream(is, charset, false);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static String[] readStringArrayFromFile(String filename, String charset) {
		InputStream is = null;
		try {
			is = new FileInputStream(new File(filename));
			return readStringArrayFromInputStream(is, charset);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * If the process cannot be started, the IOException leads to a null result. Its output is
	 * decoded as ASCII.
	 */
	public static String[] execute(String[] command) {
		InputStream is = null;
		try {
			Process prozess = Runtime.getRuntime().exec(command);

			final InputStream err = prozess.getErrorStream();
			// A one-slot array lets the lambda hand its result back, since captured locals must be
			// effectively final.
			final byte[][] errBytes = new byte[1][];
			// stderr is drained on its own thread while this thread reads stdout, so a process
			// that fills its error pipe cannot stall the stdout read.
			Thread errReader = new Thread(() -> errBytes[0] = readBinaryFromInputStream(err));
			errReader.start();
			InputStream out = prozess.getInputStream();
			byte[] outBytes = readBinaryFromInputStream(out);
			try {
				// join must finish before errBytes[0] is read; if it is interrupted the flag is
				// restored and a still-null slot counts as empty output.
				errReader.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			out.close();
			err.close();

			is = new SequenceInputStream(new ByteArrayInputStream(outBytes != null ? outBytes : new byte[0]),
					new ByteArrayInputStream(errBytes[0] != null ? errBytes[0] : new byte[0]));

			return readStringArrayFromInputStream(is, "ASCII");
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A null charset uses the platform default, and an unsupported one ends in the catch. readLine
	 * drops line ends, so without addCRs the lines "a" and "b" give "ab". The final trim removes
	 * the last "\n". Any IOException yields "", even after some lines were read. Closing the
	 * reader also closes input.
	 */
	public static String readStringFromInputStream(InputStream input, String charset, boolean addCRs) {
		StringBuffer buffer = new StringBuffer();
		BufferedReader buf = null;

		String line;
		String out = "";
		try {
			buf = new BufferedReader(charset != null ? new InputStreamReader(input, charset) : new InputStreamReader(input));

			while ((line = buf.readLine()) != null) {
				buffer.append(line);
				if (addCRs)
					buffer.append("\n");
			}

			buf.close();

			out = buffer.toString().trim();
		} catch (IOException e) {
		} finally {
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
				}
			}
		}
		return out;
	}

	/**
	 * On an IOException the lines read so far are still returned; closing the reader closes input.
	 */
	public static String[] readStringArrayFromInputStream(InputStream input, String charset) {
		List<String> out = new ArrayList<String>();
		BufferedReader buf = null;

		String line;
		try {
			buf = new BufferedReader(charset != null ? new InputStreamReader(input, charset) : new InputStreamReader(input));

			while ((line = buf.readLine()) != null)
				out.add(line);

			buf.close();

		} catch (IOException e) {
		} finally {
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
				}
			}
		}
		return out.toArray(new String[out.size()]);
	}

	public static byte[] readBinaryFromFile(File file) {
		InputStream is = null;
		try {
			is = new FileInputStream(file);

			return readBinaryFromInputStream(is);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads 16 KiB chunks until read returns -1. It does not close input; callers close it. An
	 * IOException returns null and discards bytes already read.
	 */
	public static byte[] readBinaryFromInputStream(InputStream input) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int nRead;
			byte[] buf = new byte[16384];
			while ((nRead = input.read(buf, 0, buf.length)) != -1)
				buffer.write(buf, 0, nRead);
			buffer.flush();

			return buffer.toByteArray();
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Returns the File, or null when opening or writing it failed.
	 */
	public static File write(String filename, InputStream is) {
		// An existing file is overwritten, and is is left open for the caller.
		File file = new File(filename);
		byte[] buf = new byte[8192];
		try {
			FileOutputStream fos = new FileOutputStream(file);
			int i;
			while ((i = is.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
			fos.flush();
			fos.close();
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	/**
	 * Closes os but not is; I/O errors are ignored, so a caller cannot tell a partial copy from a
	 * full one.
	 */
	public static void write(OutputStream os, InputStream is) {
		byte[] buf = new byte[8192];
		try {
			int i;
			while ((i = is.read(buf)) != -1)
				os.write(buf, 0, i);

			os.flush();
			os.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Returns the File when write(File, String) reports success, otherwise null.
	 */
	public static File write(String filename, String text) {
		File file = new File(filename);
		return write(file, text) ? file : null;
	}

	/**
	 * The text is always encoded as UTF-8 and the file is overwritten; false covers encoding and
	 * I/O failures.
	 */
	public static boolean write(File file, String text) {
		InputStream is;
		try {
			is = new ByteArrayInputStream(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return false;
		}

		byte[] buf = new byte[8192];
		try {
			FileOutputStream fos = new FileOutputStream(file);
			int i;
			while ((i = is.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
			fos.flush();
			fos.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public static File write(String filename, byte[] bytes) {
		File file = new File(filename);
		return write(file, bytes) ? file : null;
	}

	/**
	 * Same copy loop as write(File, String), fed directly from bytes.
	 */
	public static boolean write(File file, byte[] bytes) {
		InputStream is = new ByteArrayInputStream(bytes);

		byte[] buf = new byte[8192];
		try {
			FileOutputStream fos = new FileOutputStream(file);
			int i;
			while ((i = is.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
			fos.flush();
			fos.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public static InputStream getInput(String filename) {
		return getInput(new File(filename));
	}

	/**
	 * The returned stream is owned and closed by the caller; a missing or unreadable file gives
	 * null.
	 */
	public static InputStream getInput(File file) {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	public static OutputStream getOutput(String filename) {
		return getOutput(new File(filename));
	}

	/**
	 * Unlike getInput, a failure also prints the stack trace before returning null.
	 */
	public static OutputStream getOutput(File file) {
		try {
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	
	/**
	 * Arrays of byte, short, int, char, float and double are compared by content, and Object
	 * arrays deeply. Any other pairing falls to a.equals(b), so two long[] or boolean[] arrays are
	 * equal only when they are the same instance. Two nulls are equal.
	 */
	public static boolean equals(Object a, Object b) {
		if (a != null && a.getClass().isArray()) {
			if (a instanceof byte[] && b instanceof byte[])
				return Arrays.equals((byte[]) a, (byte[]) b);
			if (a instanceof short[] && b instanceof short[])
				return Arrays.equals((short[]) a, (short[]) b);
			if (a instanceof int[] && b instanceof int[])
				return Arrays.equals((int[]) a, (int[]) b);
			if (a instanceof char[] && b instanceof char[])
				return Arrays.equals((char[]) a, (char[]) b);
			if (a instanceof float[] && b instanceof float[])
				return Arrays.equals((float[]) a, (float[]) b);
			if (a instanceof double[] && b instanceof double[])
				return Arrays.equals((double[]) a, (double[]) b);
			if (a instanceof Object[] && b instanceof Object[])
				return Arrays.deepEquals((Object[]) a, (Object[]) b);
		}
		return a != null ? a.equals(b) : a == b;
	}
	
	/**
	 * Returns true as soon as either side is null.
	 */
	public static boolean equalsOrAnyNull(Object a, Object b) {
		return a != null && b != null ? a.equals(b) : true;
	}

	public static int hashCode(Object a) {
		return a != null ? a.hashCode() : 0;
	}

	/**
	 * Dispatches only when both values have the same boxed type, so Integer against Long returns
	 * 0. Nulls sort after non-nulls whatever x is, even SORT_NONE.
	 */
	public static int compare(Object a, Object b, int x) {
		if (a instanceof String && b instanceof String)
			return compare((String) a, (String) b, x);
		if (a instanceof Double && b instanceof Double)
			return compare(((Double) a).doubleValue(), ((Double) b).doubleValue(), x);
		if (a instanceof Float && b instanceof Float)
			return compare(((Float) a).floatValue(), ((Float) b).floatValue(), x);
		if (a instanceof Long && b instanceof Long)
			return compare(((Long) a).longValue(), ((Long) b).longValue(), x);
		if (a instanceof Integer && b instanceof Integer)
			return compare(((Integer) a).intValue(), ((Integer) b).intValue(), x);
		if (a instanceof Boolean && b instanceof Boolean)
			return compare(((Boolean) a).booleanValue(), ((Boolean) b).booleanValue(), x);
		if (a == null && b == null)
			return 0;
		else if (a == null && b != null)
			return 1;
		else if (a != null && b == null)
			return -1;
		else
			return 0;
	}

	/**
	 * Nulls sort after non-null strings without regard to x; otherwise the compareTo result is
	 * multiplied by x.
	 */
	public static int compare(String aS, String bS, int x) {
		if (x == SORT_NONE)
			return 0;
		if (x == SORT_UP)
			x = -1;

		if (aS == null && bS == null)
			return 0;
		else if (aS == null && bS != null)
			return 1;
		else if (aS != null && bS == null)
			return -1;
		else
			return aS.compareTo(bS) * x;
	}

	/**
	 * The base result is 1 when a < b and -1 when a > b; NaN compares as 0 against anything
	 * because both tests fail.
	 */
	public static int compare(double a, double b, int x) {
		if (x == SORT_NONE)
			return 0;
		if (x == SORT_UP)
			x = -1;

		return (a < b ? 1 : (a > b ? -1 : 0)) * x;
	}

	public static int compare(int a, int b, int x) {
		if (x == SORT_NONE)
			return 0;
		if (x == SORT_UP)
			x = -1;

		return (a < b ? 1 : (a > b ? -1 : 0)) * x;
	}

	/**
	 * Treats true as the greater value, with the same base sign as the numeric overloads.
	 */
	public static int compare(boolean a, boolean b, int x) {
		if (x == SORT_NONE)
			return 0;
		if (x == SORT_UP)
			x = -1;

		return (!a && b ? 1 : (a && !b ? -1 : 0)) * x;
	}

	public static int compare(long a, long b, int x) {
		if (x == SORT_NONE)
			return 0;
		if (x == SORT_UP)
			x = -1;

		return (a < b ? 1 : (a > b ? -1 : 0)) * x;
	}

	/**
	 * Whitespace-only text counts as empty.
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty() || text.trim().isEmpty();
	}

	/**
	 * With trim false, only null or "" count as empty.
	 */
	public static boolean isEmpty(String text, boolean trim) {
		return text == null || text.isEmpty() || trim && text.trim().isEmpty();
	}

	public static String nullIfEmpty(String text, boolean trim) {
		return Utils.isEmpty(text, trim) ? null : text;
	}

	public static String trim(String text) {
		return text == null ? null : text.trim();
	}

	public static boolean isEmpty(Collection<?> input) {
		return input == null || input.isEmpty();
	}

	/* **********************************************************
	 * Logging
	 * ********************************************************** */

	static boolean enableLog = true;

	/**
	 * Only log and slog check this switch; lprint and slprint always print.
	 */
	public static void enableLog(boolean enable) {
		Utils.enableLog = enable;
	}
	
	public static String lineSeparator = System.getProperty("line.separator");

	public static final int LOG = 0;

	public static final int INFO = 1;

	public static final int WARNING = 2;

	public static final int MAJOR = 3;

	public static final int ERROR = 4;

	public static final int LOG_MASK = 0x0f;

	public static final String LOG_TEXT = "LOG";

	public static final String INFO_TEXT = "INFO";

	public static final String WARNING_TEXT = "WARNING";

	public static final String MAJOR_TEXT = "MAJOR";

	public static final String ERROR_TEXT = "ERROR";

	/**
	 * Set once at class initialisation; every log line starts with the milliseconds elapsed since
	 * then.
	 */
	static long started = millies();

	/**
	 * All logging methods lock the Utils class, so a message line and the stack trace printed
	 * after it stay together across threads.
	 */
	public static synchronized void log(Object... objects) {
		if (!enableLog)
			return;

		slprint(LOG, objects);
	}

	public static synchronized void slog(int level, Object... objects) {
		if (!enableLog)
			return;

		slprint(level, objects);
	}

	public static synchronized void lprint(Object... objects) {
		slprint(LOG, objects);
	}

	/**
	 * Builds elapsed time, then the level tag with no space before it, then " ;" plus each object.
	 * Example: slprint(WARNING, "a", "b") at 1523 ms prints "1523WARNING: ;a ;b"; LOG and unknown
	 * levels get no tag. If several objects are Throwables, the last one is printed.
	 */
	public static synchronized void slprint(int level, Object... objects) {
		StringBuilder sb = new StringBuilder();
		sb.append(millies() - started);
		switch (level) {
		case LOG:
			break;
		case INFO:
			sb.append("INFO:");
			break;
		case WARNING:
			sb.append("WARNING:");
			break;
		case MAJOR:
			sb.append("MAJOR:");
			break;
		case ERROR:
			sb.append("ERROR:");
			break;
		}

		Throwable throwable = null;
		for (Object object : objects) {
			sb.append(" ;" + String.valueOf(object));
			if (object instanceof Throwable) {
				throwable = (Throwable) object;
			}
		}

		System.out.println(sb.toString());

		// errors without an attached throwable still print the caller's stack
		if (throwable == null && level == ERROR) {
			try {
				// Throwing and catching a fresh Throwable captures the current call stack for an
				// ERROR that has no exception attached.
				throw new Throwable();
			} catch (Throwable t) {
				throwable = t;
			}
		}
		
		if (throwable != null) {
			StringWriter sw = new StringWriter();
			throwable.printStackTrace(new PrintWriter(sw));
			// Removes the first "java.lang.Throwable" followed by "\n", the header of a plain
			// Throwable such as the one created above; the header of any other exception class
			// does not match and is kept.
			String throwableString = sw.toString().replaceFirst(Throwable.class.getName() + "\n", "");
			System.out.println(throwableString);
		}
	}

	/**
	 * Unknown codes map to "".
	 */
	public static String severity(int code) {
		switch (code) {
		case LOG:
			return LOG_TEXT;
		case INFO:
			return INFO_TEXT;
		case WARNING:
			return WARNING_TEXT;
		case MAJOR:
			return MAJOR_TEXT;
		case ERROR:
			return ERROR_TEXT;
		}
		return "";
	}

	/**
	 * Reads this$0, the field through which an inner-class instance refers to its enclosing
	 * instance. Only the object's own class is searched, so top-level classes, static nested
	 * classes and subclasses of inner classes give null.
	 */
	public static Object getOuter(Object object) {
		try {
			Field f = object.getClass().getDeclaredField("this$0");
			f.setAccessible(true);
			return f.get(object);
		} catch (NoSuchFieldException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * The result can be l + 3 characters long, e.g. limit("abcdef", 3) gives "abc...".
	 */
	public static String limit(String text, int l) {
		if (text != null && text.length() > l) {
			return text.substring(0, l) + "...";
		}
		return text;
	}

	/**
	 * Tries bin/java, then bin/java.exe under java.home, and returns plain "java" when neither
	 * exists.
	 */
	public static String getJavaLocation() {
		String javaHome = System.getProperty("java.home");
		File java = new File(new File(javaHome, "bin"), "java");
		if (!java.exists())
			java = new File(new File(javaHome, "bin"), "java.exe");

		if (java.exists())
			return java.getAbsolutePath();
		else
			return "java";
	}

	public static Object fallback(String value, String fallback) {
		return value != null ? value : fallback;
	}
	
	public final static String toString(Object object) {
		return object != null ? object.toString() : null;
	}
	
	/**
	 * Concatenates the non-null values with no separator, e.g. ("a", null, 1) gives "a1". It
	 * returns null when no value is non-null.
	 */
	public static String toString(Object... objects) {
		String all = null;
		for (Object object : objects) {
			if (object != null) {
				if (all == null)
					all = object.toString(); 
				else
					all += object.toString();
			}
		}
		return all;
	}
	
	public final static String toLowerCase(Object object) {
		return object != null ? object.toString().toLowerCase() : null;
	}
	
	public final static String toUpperCase(Object object) {
		return object != null ? object.toString().toUpperCase() : null;
	}

	public static <T> T cast(Object from, Class<T> to) {
		return to != null  && to.isInstance(from) ? to.cast(from) : null;
	}
	
	/**
	 * Object::toString throws on a null element, whereas the String overload below appends "null"
	 * for one.
	 */
	public static String commarize(Object... objects) {
		return Arrays.asList(objects).stream().map(Object::toString).collect(Collectors.joining(", "));
	}
	
	public static String commarize(String... objects) {
		return Arrays.asList(objects).stream().collect(Collectors.joining(", "));
	}
	
	/**
	 * Splits on commas and the whitespace around them. Whitespace at the very start or end stays,
	 * and trailing empty parts are dropped, so " a , b," gives [" a", "b"].
	 */
	public static String[] decommarize(String text) {
		if (isEmpty(text))
			return new String[0];
		return text.split("\\s*,\\s*");
	}
	
	/**
	 * Adds the chosen name to set, so set must be mutable. A trailing "(n)" is stripped and
	 * counting resumes at n. Example: with set {"x", "x(1)"}, a request for "x(1)" gives rawName
	 * "x" and n 1; "x" is taken, so the result is "x(2)". With set {"x(1)"} alone, the same
	 * request returns "x".
	 */
	public static String uniqueName(String name, Set<String> set) {
		
		if (!set.contains(name)) {
			set.add(name);
			return name;
		}
		
		String rawName = name;		
		int n = 0;
		
		// strip an existing "(n)" suffix and continue counting from n
		if (rawName.endsWith(")"))  {
			int i = rawName.lastIndexOf("(");
			if (i>0) {
				String ns = rawName.substring(i+1, rawName.length() - 1);
				n = parseInt(ns, 0);
				rawName = rawName.substring(0, i);
			}
		}

		name = rawName;
		while (set.contains(name)) {
			n++;
			name = rawName + "(" + String.valueOf(n) + ")";
		}
		set.add(name);

		return name;
	}

	/**
	 * Compares arrayLen characters of stream from sp against array from ap; the caller must keep
	 * both ranges inside their arrays.
	 */
	public static boolean equals(char[] stream, int sp, char[] array, int ap, int arrayLen) {
		for (int i = 0;i<arrayLen;i++) {
			if (stream[i+sp] != array[i+ap]) return false;
		};
		return true;
	}
}
