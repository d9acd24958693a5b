package de.brariro.toolkits.core;

/**
 * This uses the standard base64 alphabet with '=' padding. No line breaks are written or expected.
 */
public class Base64 {

    static byte pad64Digit = '='; // Pad digit.
    static byte[] data64Digits =
            // Base 64 digit table.
            {
                    'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
                    'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
                    'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', '+', '/' };
    /**
     * The table is indexed by character code. Characters outside the alphabet, '=' included, map
     * to 0 and decode like 'A' instead of failing.
     */
    static byte[] decodeHash = new byte[256]; // Hash table for decoding.
    static {
        // Initialize the hash table.
        for (byte nIdx = 0; nIdx < data64Digits.length; nIdx++) {
            // A byte counter is enough because the table has 64 entries, below the byte maximum of
            // 127.
            decodeHash[data64Digits[nIdx]] = nIdx;
        }
    }

    public static byte[][] decode(String[] encoded) {

        // A null element in the input array throws NullPointerException in decode(String).
        byte[][] rc = new byte[encoded.length][];
        for (int i = 0; i < encoded.length; i++) {
            rc[i] = decode(encoded[i]);
        }
        return rc;
    }

    public static byte[] decode(String encoded) {

        return decode(encoded.toCharArray());
    }

    /**
     * <P>
     * This method base-64 encodes the supplied array of bytes and returns a char array that represents the encoded data.
     * 
     * </P>
     * 
     * @param data
     *            An array of bytes to base-64 encode.
     * 
     * @return Returns a char array that represents the base-64 encoded equivalent of the input byte array supplied to this method.
     */
    public static char[] encode(byte[] data) {

        return encode(data, data.length);
    }

    /**
     * <P>
     * This method base-64 encodes the supplied array of bytes and returns a char array that represents the encoded data.
     * 
     * </P>
     * 
     * @param data
     *            An array of bytes to base-64 encode.
     * 
     * @return Returns a char array that represents the base-64 encoded equivalent of the input byte array supplied to this method.
     */
    public static char[] encode(byte[] data, int dataLength) {

        // Normal integral number of byte triplets to process.
        int nTriplets = dataLength / 3;

        // Space for encoded string.
        char[] outDigits = new char[((dataLength + 2) / 3) * 4];

        // Determine if there are any remaining digits that need to be
        int nBytesLeft = dataLength - (nTriplets * 3); // padded.

        // Process all normal groups.
        int nInPosition = 0, nOutPosition = 0, nIntList;
        // The output length rounds up to whole four-digit groups. For example, 5 bytes are 1
        // triplet plus 2 leftover, giving ((5+2)/3)*4 = 8 chars.
        for (int nCurTriplet = 0; nCurTriplet < nTriplets; nCurTriplet++) {
            // Form the int. List
            nIntList = 0;
            // Three bytes are packed big-endian into 24 bits. The 0xFF mask stops negative bytes
            // from sign-extending into higher bits.
            for (int nCurNibble = 0; nCurNibble < 3; nCurNibble++) {
                nIntList <<= 8;
                nIntList |= (0xFF & data[nInPosition++]);
            }
            // Four 6-bit digits are written from the last position backwards, taking the low 6
            // bits each time.
            for (int nCurByte = nOutPosition + 3; nCurByte >= nOutPosition; nCurByte--) {
                outDigits[nCurByte] = (char) data64Digits[nIntList & 0x3F];
                nIntList >>>= 6;
            }
            nOutPosition += 4;
        }

        // Process the left over bytes.
        int nCurNibble;
        // Two leftover bytes give three digits plus one '='. One leftover byte gives two digits
        // plus '=='. The loop writes four digits and the padding then overwrites the trailing
        // ones.
        switch (nBytesLeft) {
        case 2:
            // Form the int. List from two bytes, with 8 bits of zero.
            nIntList = ((data[nInPosition++] << 8) | (0xFF & data[nInPosition++])) << 8;
            // Fill the out digits.
            for (nCurNibble = nOutPosition + 3; nCurNibble >= nOutPosition; nCurNibble--) {
                outDigits[nCurNibble] = (char) data64Digits[(nIntList & 0x0000003F)];
                nIntList >>>= 6;
            }
            outDigits[outDigits.length - 1] = (char) pad64Digit;
            break;
        case 1:
            // Form the int. List from one byte, with 16 bits of zero.
            nIntList = data[nInPosition++] << 8 << 8;
            // Fill the out digits.
            for (nCurNibble = nOutPosition + 3; nCurNibble >= nOutPosition; nCurNibble--) {
                // AND the int. List with 63 and copy to out array.
                outDigits[nCurNibble] = (char) data64Digits[(nIntList & 0x0000003F)];
                // Downshift by 6.
                nIntList >>>= 6;
            }
            outDigits[outDigits.length - 1] = (char) pad64Digit;
            outDigits[outDigits.length - 2] = (char) pad64Digit;
            break;
        }

        return (outDigits);
    }

    /**
     * <P>
     * This method decodes the supplied array of bytes, which must be character encoded in base-64, returning a byte array with the decoded data.
     * </P>
     * 
     * @param data
     *            Array of characters to decode.
     * 
     * @return Returns a byte array representing the decoded data.
     */
    public static byte[] decode(char[] data) {
        // No data, nothing to decode.
        int nDataLen = data.length;
        if (nDataLen == 0)
            return (new byte[0]);

        // Any exception, such as a character code above 255 or input made only of '=', returns an
        // empty array instead of propagating.
        try {
            // Strip the padding digits.
            while (data[nDataLen - 1] == pad64Digit)
                nDataLen--;

            // Full groups are four digits each, and nRealBytes counts the characters they cover.
            int nTriplets = nDataLen >> 2;
            int nRealBytes = nTriplets << 2;
            // After padding is stripped, each digit carries 6 bits. For example, 6 digits hold 36
            // bits, giving 4 bytes: 3 from the full group and 1 from the 2-digit tail.
            byte[] byteBuffer = new byte[((nDataLen * 6) / 8)];
            int nInBuffer = 0, nOutBuffer = 0, nInVal;

            // Handle the normal digits.
            while (nInBuffer < nRealBytes) {
                nInVal = decodeHash[data[nInBuffer++]];
                nInVal <<= 6;
                nInVal |= decodeHash[data[nInBuffer++]];
                nInVal <<= 6;
                nInVal |= decodeHash[data[nInBuffer++]];
                nInVal <<= 6;
                nInVal |= decodeHash[data[nInBuffer++]];
                byteBuffer[nOutBuffer++] = (byte) ((nInVal & 0x00FF0000) >> 16);
                byteBuffer[nOutBuffer++] = (byte) ((nInVal & 0x0000FF00) >> 8);
                byteBuffer[nOutBuffer++] = (byte) (nInVal & 0x000000FF);
            }

            // Handle the special case leftovers if any.
            if (nInBuffer + 2 == nDataLen) {
                // Two leftover digits hold 12 bits. Dropping the low 4 leaves one byte.
                nInVal = decodeHash[data[nInBuffer++]] << 6;
                nInVal |= decodeHash[data[nInBuffer++]];
                nInVal >>= 4;
                byteBuffer[nOutBuffer++] = (byte) (nInVal & 0x000000FF);
            }
            if (nInBuffer + 3 == nDataLen) {
                // Three leftover digits hold 18 bits. Dropping the low 2 leaves two bytes.
                nInVal = decodeHash[data[nInBuffer++]] << 6;
                nInVal |= decodeHash[data[nInBuffer++]];
                nInVal = (nInVal << 6) | decodeHash[data[nInBuffer++]];
                nInVal >>= 2;
                byteBuffer[nOutBuffer++] = (byte) ((nInVal & 0x0000FF00) >> 8);
                byteBuffer[nOutBuffer++] = (byte) (nInVal & 0x000000FF);
            }
            // A single digit left after the full groups matches neither tail case and adds
            // nothing. For example, 5 digits give (5*6)/8 = 3 bytes, all from the full group.
            return (byteBuffer);
        } catch (Exception ex) {
            // Malformed BASE64 input string.
            return new byte[0];
        }
    }

    /**
     * <P>
     * This method base-64 encodes the supplied array of bytes and returns a char array that represents the encoded data.
     * 
     * </P>
     * 
     * @param data
     *            An array of bytes to base-64 encode.
     * 
     * @return Returns a char array that represents the base-64 encoded equivalent of the input byte array supplied to this method.
     */
    public static char[][] encode(byte[][] data) {

        char[][] rc = new char[data.length][];
        for (int i = 0; i < data.length; i++) {
            rc[i] = encode(data[i]);
        }
        return rc;
    }

}
