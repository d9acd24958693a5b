package de.brariro.toolkits.core;

/**
 * Array of chars. Supports also operations for substrings.
 */
public final class CharArray implements CharSequence, Cloneable {

    private final static char[] EMPTY = new char[0];

    /**
     * The array constructors and set(char[], ...) keep the caller's array without copying it, so
     * writes to that array change this sequence. start and length select the visible window.
     */
    private char[] data;
    private int start;
    private int length;

    // Cached hash, 0 until computed.
    private int hash;

    /**
     * Constructor.
     */
    public CharArray() {
        reset();
    }

    /**
     * Constructor.
     * 
     * @param seq
     */
    public CharArray(CharSequence seq) {
        set(seq);
    }

    /**
     * Constructor.
     * 
     * @param data
     */
    public CharArray(char[] data) {
        set(data, 0, data.length);
    }

    /**
     * Constructor - uses the given char[] value, so no copy takes place.
     * 
     * @param value
     * @param offset
     * @param length
     */
    public CharArray(char[] value, int offset, int length) {
        set(value, offset, length);
    }

    /**
     * Reset to an empty array.
     */
    public void reset() {
        set(EMPTY, 0, 0);
    }

    /**
     * Replace underlying char[] value with `seq'.
     * 
     * @param seq
     */
    public void set(CharSequence seq) {
        data = new char[seq.length()];
        length = seq.length();
        start = 0;
        // The cached hash is cleared whenever the content changes, so hashCode stays consistent
        // with it.
        hash = 0;
        for (int i = 0; i < length; i++)
            data[i] = seq.charAt(i);
    }

    /**
     * Set a char[], start and length for this string.
     * 
     * @param v
     * @param start
     * @param length
     */
    public void set(char[] v, int start, int length) {
        this.length = length;
        this.start = start;
        this.data = v;
        this.hash = 0;
    }

    /**
     * Set a char[] for this string starting with 0 with the length of the char array.
     * 
     * @param v
     */
    public void set(char[] v) {
        set(v, 0, v.length);
    }

    /**
     * @return a reference the underlying char[] value.
     */
    public char[] getBuffer() {
        return data;
    }

    /**
     * @return 0 if the string is constructed from the entire char[] in this.data, otherwise the index of the first character in char[] this.data, used to
     *         represent this object.
     */
    public int getStart() {
        return start;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public CharArray subSequence(int start, int end) {
        // The result shares this buffer. start and end are relative to this window and are not
        // bounds-checked here.
        return new CharArray(data, this.start + start, end - start);
    }

    @Override
    public final char charAt(int index) {
        if (!(index >= 0 && index < length))
            throw new IndexOutOfBoundsException();

        return data[start + index];
    }

    @Override
    public String toString() {
        return new String(data, start, length);
    }

    @Override
    public int hashCode() {
        // The hash starts at 1, so values differ from String.hashCode for the same text. Content
        // whose hash is really 0 is recomputed on every call.
        if (hash == 0) {
            int h = 1;
            for (int i = start; i < start + length; i++)
                h = 31 * h + data[i];
            hash = h;
        }
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof CharArray))
            return false;
        // Comparing lengths and hashes first rejects most unequal values before the character loop
        // runs.
        if (length != ((CharArray) o).length || hashCode() != o.hashCode())
            return false;

        CharArray ca = (CharArray) o;
        for (int i = 0, j = start, k = ca.start; i < length; i++, j++, k++)
            if (ca.data[k] != data[j])
                return false;

        return true;
    }

    @Override
    public CharArray clone() {

        // Only the visible window is copied, so the clone starts at 0 and no longer shares the
        // buffer.
        if (length == 0)
            return new CharArray();

        char value[] = new char[length];
        System.arraycopy(data, start, value, 0, length);
        return new CharArray(value);
    }

}
