/*
 * Defines a drawing surface that hides whether it draws on an SWT device or a web canvas, covering
 * resources, a state stack, clipping, transforms, primitives and images. The nested Serialization
 * records painter commands as bytes: a "#PAINTER" header with width and height, then one opcode
 * byte per command followed by its arguments. Its reading side parses such bytes and draw replays
 * them onto any ITlkPainter, optionally shifting colour brightness for light or dark backgrounds.
 * Writer and reader share the opcode constants and must agree on each command's argument order and
 * sizes.
 */
package de.brariro.toolkits.ui.tlk;

import de.brariro.toolkits.pattern.js.JsMethod;

import org.eclipse.swt.graphics.Point;

public interface ITlkPainter {

    /**
     * These modes are passed to Serialization.draw. ADAPT_NONE replays colours unchanged, and the
     * other two rescale the brightness of recorded foreground and background colours.
     */
    int ADAPT_NONE = 0;
    int ADAPT_LIGHT_BACKGROUND = 1;
    int ADAPT_DARK_BACKGROUND = 2;
    /**
     * Alpha spans 0 to 255, which is the range of the single unsigned byte that SET_ALPHA carries
     * during replay.
     */
    int ALPHA_MAX = 255;
    int ALPHA_MIN = 0;

    // --- Creation ---
    Object getDevice();// SWT:Device, WEB: Canvas context
    @JsMethod
    Object getImage();// SWT:Image, WEB. HTMLImageElement

    void dispose();
    ITlkPainter newPainter(Object image, boolean handledInTlk);
    Object newColor(int r, int g, int b, int alpha, boolean handledInTlk);
    public Object getColor(Object color);
    Object newImage(byte[] bytes, boolean handledInTlk);
    Object newImage(byte[] bytes, int start, int len, boolean handledInTlk);
    Object newImage(int width, int height, boolean handledInTlk);
    Object newPath(boolean handledInTlk);
    /**
     * Replay calls this to free each image it builds from recorded bytes, right after drawing it.
     */
    void dispose(Object resourceToDispose);
    Point size(Object image);
    int width(Object image);
    int height(Object image);

    // --- Painter Stack ---
    Object pushState();
    void popState();
    void popState(Object state);
    void restoreState();

    // --- State ---
    @JsMethod
    Object getForeground();
    @JsMethod
    void setForeground(Object rgb);
    @JsMethod
    Object getBackground();
    @JsMethod
    void setBackground(Object rgb);

    @JsMethod
    int getAlpha();
    @JsMethod
    void setAlpha(int alpha);
    @JsMethod
    Object getFont();
    @JsMethod
    int getFontHeight();
    @JsMethod
    void setFont(Object font);

    Object getLineAttributes();
    /**
     * Of the line settings, only setLineWidth and setLineStyle have opcodes, so a recording never
     * replays setLineAttributes or setLineCap.
     */
    void setLineAttributes(Object attr);
    void setLineWidth(float lineWidth);
    void setLineStyle(int style);
    void setLineCap(int cap);

    // --- Clipping ---
    void setClipping(int x, int y, int w, int h);
    /**
     * Replay maps SET_RECT_CLIP to setClipping and CLIP_RECT to clip.
     */
    void clip(int x, int y, int w, int h);
    void clearClipping();

    // --- Transform ---
    void setTransform(float m11, float m12, float m21, float m22,
            float dx, float dy);
    /**
     * setTransform, translate, rotate and scale are replayed from floats that are recorded as 4
     * bytes each.
     */
    void translate(float offsetX, float offsetY);
    void rotate(float degree);
    void scale(float scaleX, float scaleY);

    void clearTransform();

    // --- Drawing Primitives ---
    void drawLine(int x1, int y1, int x2, int y2);
    void drawPoint(int x, int y);
    /**
     * When replaying, the final flag of drawString and drawText is true for the DRAW_STRING and
     * DRAW_TEXT opcodes and false for FILL_STRING and FILL_TEXT.
     */
    void drawString(String text, int x, int y, boolean opaque);
    void drawText(String text, int x, int y, boolean paint);
    @JsMethod
    void drawRectangle(int x, int y, int w, int h);
    @JsMethod
    void fillRectangle(int x, int y, int w, int h);
    @JsMethod
    void fillGradientRectangle(int x, int y, int w, int h,
            boolean vertical);
    @JsMethod
    void drawRoundRectangle(int x, int y, int w, int h,
            int arcWidth, int arcHeight);
    @JsMethod
    void fillRoundRectangle(int x, int y, int w, int h,
            int arcWidth, int arcHeight);
    @JsMethod
    void drawOval(int x, int y, int w, int h);
    @JsMethod
    void fillOval(int x, int y, int w, int h);
    @JsMethod
    void drawArc(int x, int y, int w, int h, int offset,
            int length);
    @JsMethod
    void fillArc(int x, int y, int w, int h, int offset, int length);
    @JsMethod
    void drawPolyline(int[] pointArray);
    @JsMethod
    void drawPolygon(int[] pointArray);
    @JsMethod
    void fillPolygon(int[] pointArray);

    // --- Image Drawing ---
    @JsMethod
    void drawImage(Object image, int srcX, int srcY,
            int srcWidth, int srcHeight, int destX, int destY,
            int destWidth, int destHeight, int flags);

    /**
     * Replay of DRAW_SOURCEIMAGE uses this overload, with the source rectangle followed by the
     * destination rectangle.
     */
    void drawImage(Object image, int srcX, int srcY, int srcWidth,
            int srcHeight, int destX, int destY, int destWidth,
            int destHeight);

    void drawImage(Object image, int x, int y, int width, int height);

    /**
     * Replay of DRAW_IMAGE uses this overload, so a recorded image is drawn at its own size.
     */
    void drawImage(Object image, int x, int y);

    // --- Path Drawing
    void moveTo(Object path, int x, int y);
    /**
     * Path methods act on an object from newPath, and none of them has an opcode, so paths cannot
     * be recorded or replayed.
     */
    void lineTo(Object path, int x, int y);
    void cubicTo(Object path, float cx1, float cy1, float cx2, float cy2,
            float x, float y);
    void fillPath(Object path);
    void drawPath(Object path);

    void drawFocus(int x, int y, int width, int height);

    // === Serial Implementation ============================

    class Serialization {
        /**
         * Sets both the starting buffer size and the growth step. A writer that fills 4096 bytes
         * grows to 8192, then to 12288.
         */
        public static final int DEFAULT_BUFFER = 4096;

        // COMMANDS:
        public static final byte POP_STATE = 0x01;
        /**
         * Each opcode is one byte. An opcode that draw does not recognise consumes only its own
         * byte, so every argument written after an opcode must be one that draw reads for it.
         */
        public static final byte PUSH_STATE = 0x02;
        public static final byte RESTORE_STATE = 0x03;

        public static final byte SET_FOREGROUND = 0x0B;
        public static final byte SET_BACKGROUND = 0x0C;
        public static final byte SET_ALPHA = 0x0D;
        /**
         * draw reads one byte after SET_FONT and makes no painter call for it.
         */
        public static final byte SET_FONT = 0x0E;
        public static final byte SET_LINESTYLE = 0x0F;
        public static final byte SET_LINEWIDTH = 0x10;

        // --- Clipping ---
        public static final byte SET_RECT_CLIP = 0x1E;
        public static final byte CLIP_RECT = 0x1F;
        public static final byte CLEAR_CLIP = 0x27;

        // --- Transform ---
        public static final byte SET_TRANSFORM = 0x28;
        public static final byte TRANSLATE = 0x29;
        public static final byte ROTATE = 0x2A;
        public static final byte SCALE = 0x2B;

        public static final byte CLEAR_TRANSFORM = 0x31;

        // --- Drawing Primitives ---
        public static final byte DRAW_ARC = 0x32;
        public static final byte DRAW_FOCUS = 0x33;
        public static final byte DRAW_IMAGE = 0x34;
        public static final byte DRAW_SOURCEIMAGE = 0x35;
        public static final byte DRAW_LINE = 0x36;
        public static final byte DRAW_OVAL = 0x37;
        public static final byte DRAW_POLYGON = 0x38;
        public static final byte DRAW_POLYLINE = 0x39;
        public static final byte DRAW_RECT = 0x3A;
        public static final byte DRAW_ROUNDRECT = 0x3B;
        public static final byte DRAW_STRING = 0x3C;
        public static final byte DRAW_TEXT = 0x3D;
        public static final byte FILL_ARC = 0x3E;
        public static final byte FILL_GRAD = 0x3F;
        public static final byte FILL_OVAL = 0x40;
        public static final byte FILL_POLYGON = 0x41;
        public static final byte FILL_RECT = 0x42;
        public static final byte FILL_ROUNDRECT = 0x43;
        public static final byte FILL_STRING = 0x44;
        /**
         * The FILL_STRING and FILL_TEXT variants differ from their DRAW_ counterparts only in the
         * false flag that draw passes on.
         */
        public static final byte FILL_TEXT = 0x45;
        /**
         * When writing, bytes is the growing buffer and pos the next free index. When reading,
         * bytes is the caller's array, read from startpos for count bytes with pos as the cursor.
         */
        byte[] bytes;
        int pos;
        int startpos;
        int count;
        /**
         * Width and height come from the header: the writer records them, and the reader decodes
         * them from it.
         */
        int width;
        int height;
        /**
         * Only write uses tlk, to detect and pack images. The reading constructor leaves it null,
         * so write must be called only on an instance built by the writing constructor.
         */
        TLK tlk;

        /**
         * Writes the 12-byte header immediately: 8 ASCII marker bytes plus two 16-bit values. This
         * matches the minimum length the reading constructor and isSerialisation check for.
         */
        public Serialization(TLK tlk, int width, int height) {
            super();
            this.tlk = tlk;
            this.bytes = new byte[DEFAULT_BUFFER];
            this._write("#PAINTER".getBytes());
            this.width = width;
            this._write(width);
            this.height = height;
            this._write(height);
        }

        /**
         * Grows the buffer by DEFAULT_BUFFER only when it is exactly full, copying just the pos
         * bytes already written.
         */
        private void _write(byte b) {
            if (pos == bytes.length) {
                byte[] newbytes = new byte[bytes.length + DEFAULT_BUFFER];
                System.arraycopy(bytes, 0, newbytes, 0, pos);
                bytes = newbytes;
            }
            bytes[pos++] = b;
        }

        /**
         * Stores a value as 16-bit little-endian after clamping it to the short range. For
         * example, 300 becomes 0x2C then 0x01, 70000 becomes 32767 (0xFF then 0x7F), and -1
         * becomes 0xFF then 0xFF, which read16 sign-extends back to -1.
         */
        private void _write(int i) {
            if (i < Short.MIN_VALUE)
                i = Short.MIN_VALUE;
            else if (i > Short.MAX_VALUE)
                i = Short.MAX_VALUE;
            _write((byte) (i & 0xFF));
            _write((byte) ((i >> 8) & 0xFF));
        }

        /**
         * Stores the IEEE bit pattern of the float, low byte first; readf reassembles the bits in
         * the same order.
         */
        private void _write(float f) {
            int i = Float.floatToIntBits(f);
            _write((byte) (i & 0xFF));
            _write((byte) ((i >> 8) & 0xFF));
            _write((byte) ((i >> 16) & 0xFF));
            _write((byte) ((i >> 24) & 0xFF));
        }

        /**
         * Stores 1 or 0. readb treats any nonzero byte as true.
         */
        private void _write(boolean b) {
            _write((byte) (b ? 1 : 0));
        }

        /**
         * Appends the bytes with no length prefix, so the reader must know the count from
         * elsewhere, as with the header marker.
         */
        private void _write(byte[] bytesIn) {
            for (byte b : bytesIn)
                this._write(b);
        }

        /**
         * Arguments are written in call order with no tags, so each opcode's arguments must match
         * what draw() reads. A Byte writes 1 byte and an Integer writes 2, so colours must be
         * passed as Bytes. An int[] and a String are prefixed with their length, while a byte[] is
         * written raw. An image is length-prefixed, or written as a lone 0 if packing fails or the
         * packed data is longer than a 16-bit length can hold. Any other type writes nothing.
         */
        public void write(byte opCode, Object... args) {
            _write(opCode);
            for (Object arg : args) {
                if (arg instanceof Byte) {
                    _write(((Byte) arg).byteValue());
                } else if (arg instanceof Integer) {
                    _write(((Integer) arg).intValue());
                } else if (arg instanceof int[]) {
                    _write(((int[]) arg).length);
                    for (int i : (int[]) arg) {
                        _write(i);
                    }
                } else if (arg instanceof byte[]) {
                    _write((byte[]) arg);
                } else if (arg instanceof Boolean) {
                    _write(((Boolean) arg).booleanValue());
                } else if (arg instanceof Float) {
                    _write(((Float) arg).floatValue());
                } else if (arg instanceof String) {
                    // The length prefix counts encoded bytes, not characters. Both this encoding
                    // and readstring's decoding use the platform default charset.
                    byte[] s = ((String) arg).getBytes();
                    _write(s.length);
                    _write(s);
                } else if (tlk.isImage(arg)) {
                    byte[] imgbytes = tlk.packImage(arg, 5);
                    if (imgbytes != null && imgbytes.length <= Short.MAX_VALUE) {
                        _write(imgbytes.length);
                        _write(imgbytes);
                    } else {
                        _write(0);
                    }
                }

            }
        }

        /**
         * Returns a copy trimmed to pos, so the buffer can keep growing afterwards. It can be
         * called at any time and yields the header plus every command written so far.
         */
        public byte[] getBytes() {
            byte[] result = new byte[pos];
            System.arraycopy(bytes, 0, result, 0, pos);
            return result;
        }

        // === READ =================================================

        public Serialization(byte[] bytes, int s, int l) {
            // If validation fails, the constructor returns early with bytes null and pos, startpos
            // and count at 0. draw's loop test 0 < 0 then fails at once and nothing is drawn,
            // while width and height stay 0.
            super();
            if (bytes == null || s < 0 || l < 12 || bytes.length - s < 12)
                return;
            // [#PAINTER][width:16][height:16][commands]
            if (!(bytes[s] == '#' && bytes[s + 1] == 'P' && bytes[s + 2] == 'A'
                    && bytes[s + 3] == 'I' && bytes[s + 4] == 'N' && bytes[s + 5] == 'T'
                    && bytes[s + 6] == 'E' && bytes[s + 7] == 'R'))
                return;
            this.bytes = bytes;
            this.pos = s;
            this.startpos = s;
            // Clamps the readable region to what the array holds after s. For example, with length
            // 100, s = 10 and l = 500, count is 90.
            this.count = Math.min(l, bytes.length - s);
            // Steps over the 8 marker bytes already verified above, then decodes width and height.
            this.skip(8);
            this.width = this.read16();
            this.height = this.read16();
        }

        /**
         * Applies the same length and marker checks as the reading constructor without building an
         * instance, so callers can test bytes first.
         */
        public static boolean isSerialisation(byte[] bytes, int s, int l) {
            if (bytes == null || s < 0 || l < 12 || bytes.length - s < 12)
                return false;
            // [#PAINTER][width:16][height:16][commands]
            return (bytes[s] == '#' && bytes[s + 1] == 'P' && bytes[s + 2] == 'A'
                    && bytes[s + 3] == 'I' && bytes[s + 4] == 'N' && bytes[s + 5] == 'T'
                    && bytes[s + 6] == 'E' && bytes[s + 7] == 'R');
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        private boolean available(int n) {
            // Also rejects negative n, so a negative length decoded by read16 counts as missing
            // data rather than moving the cursor backwards.
            return n >= 0 && n <= startpos + count - pos;
        }

        /**
         * Like every reader below, on short data it moves pos to the end and returns a neutral
         * value, so draw finishes the current command and its loop then stops.
         */
        private float readf() {
            if (!available(4)) {
                pos = startpos + count;
                return 0f;
            }
            return Float.intBitsToFloat((bytes[pos++] & 0xFF)
                    | ((bytes[pos++] & 0xFF) << 8) | ((bytes[pos++] & 0xFF) << 16)
                    | ((bytes[pos++] & 0xFF) << 24));
        }

        private int read16() {
            if (!available(2)) {
                pos = startpos + count;
                return 0;
            }
            // The high byte is not masked, so it carries the sign. For example, bytes 0x2C and
            // 0x01 give 300, and 0x00 and 0x80 give -32768.
            return (bytes[pos++] & 0xFF) | (bytes[pos++] << 8);
        }

        /**
         * Returns a signed byte, so colour and alpha callers mask it with 0xFF; for example, 0xC8
         * reads as -56 and becomes 200 after masking.
         */
        private byte read8() {
            if (!available(1)) {
                pos = startpos + count;
                return 0;
            }
            return bytes[pos++];
        }

        private boolean readb() {
            if (!available(1)) {
                pos = startpos + count;
                return false;
            }
            return bytes[pos++] != 0;
        }

        private String readstring() {
            // Reads the 16-bit byte count written by write, then decodes that many bytes. A count
            // past the end, or a negative one, ends the stream and yields "".
            int l = read16();
            if (!available(l)) {
                pos = startpos + count;
                return "";
            }
            String result = new String(this.bytes, pos, l);
            pos += l;
            return result;
        }

        private Object readimage(ITlkPainter painter) {
            // Returns null when the length runs past the data. Otherwise the painter builds an
            // image from the slice, and the caller disposes it after drawing.
            int l = read16();
            if (!available(l)) {
                pos = startpos + count;
                return null;
            }
            Object result = painter.newImage(this.bytes, pos, l, true);
            pos += l;
            return result;
        }

        private void skip(int l) {
            // Does no bounds check; the constructor calls it only after confirming at least 12
            // bytes are present.
            pos += l;
        }

        private void log(Object... args) {
            // tracing hook, intentionally empty
        }

        /**
         * Replays the commands without altering colours.
         */
        public void draw(ITlkPainter painter) {
            draw(painter, ADAPT_NONE);
        }

        /**
         * Consumes the stream: pos is left at the end, so a second call on the same instance draws
         * nothing, and a fresh reader is needed to replay again.
         */
        public void draw(ITlkPainter painter, int mode) {
            Object a;
            // These locals are reused across cases, and several cases reuse the same names for
            // different argument roles.
            int x, y, w, h, x1, y1, x2, y2, s, s1, s2, s3, s4, s5, s6, h1, w1;
            String t;
            int cnt = 0;
            float fx, fy, f1, f2, f3, f4;
            boolean b;
            // Each pass reads one opcode and then that command's fixed argument layout.
            while (pos < startpos + count) {
                switch (read8()) {
                    case POP_STATE:
                        log("popState");
                        painter.popState();
                        break;
                    case PUSH_STATE:
                        log("pushState");
                        painter.pushState();
                        break;
                    case RESTORE_STATE:
                        log("restoreState");
                        painter.restoreState();
                        break;

                    case SET_ALPHA:
                        // One unsigned byte gives alpha in the range 0 to 255.
                        s = (read8() & 0xFF);
                        log("setAlpha", s);
                        painter.setAlpha(s);
                        break;
                    case SET_FOREGROUND:
                        // Reads four bytes for red, green, blue and alpha, which the writer must
                        // pass as Bytes because an Integer would take two bytes.
                        s = read8() & 0xFF;
                        s1 = read8() & 0xFF;
                        s2 = read8() & 0xFF;
                        s3 = read8() & 0xFF;// ALPHA
                        // On a light background, brightness is halved; on a dark one, it moves
                        // halfway toward 1. For example, 0.8 becomes 0.4 on light and 1 - 0.2/2 =
                        // 0.9 on dark, with hue, saturation and alpha kept.
                        if (mode != ADAPT_NONE) {
                            float[] hsb = TLK.rgb2Hsb(s, s1, s2);
                            if (mode == ADAPT_LIGHT_BACKGROUND) {
                                hsb[2] = hsb[2] / 2.0f;
                            } else if (mode == ADAPT_DARK_BACKGROUND) {
                                hsb[2] = 1.0f - (1.0f - hsb[2]) / 2.0f;
                            }
                            int[] rgb = TLK.hsb2Rgb(hsb[0], hsb[1], hsb[2]);
                            s = rgb[0] & 0xFF;
                            s1 = rgb[1] & 0xFF;
                            s2 = rgb[2] & 0xFF;
                        }
                        a = painter.newColor(s, s1, s2, s3, true);
                        log("setForeground", s, s1, s2, s3);
                        painter.setForeground(a);
                        break;
                    case SET_BACKGROUND:
                        s = read8() & 0xFF;
                        s1 = read8() & 0xFF;
                        s2 = read8() & 0xFF;
                        s3 = read8() & 0xFF;// ALPHA
                        // The rule is the mirror of foreground: background brightness is halved on
                        // a dark background and raised halfway toward 1 on a light one. For
                        // example, 0.4 becomes 0.2 on dark and 1 - 0.6/2 = 0.7 on light.
                        if (mode != ADAPT_NONE) {
                            float[] hsb = TLK.rgb2Hsb(s, s1, s2);
                            if (mode == ADAPT_DARK_BACKGROUND) {
                                hsb[2] = hsb[2] / 2.0f;
                            } else if (mode == ADAPT_LIGHT_BACKGROUND) {
                                hsb[2] = 1.0f - (1.0f - hsb[2]) / 2.0f;
                            }
                            int[] rgb = TLK.hsb2Rgb(hsb[0], hsb[1], hsb[2]);
                            s = rgb[0] & 0xFF;
                            s1 = rgb[1] & 0xFF;
                            s2 = rgb[2] & 0xFF;
                        }
                        a = painter.newColor(s, s1, s2, s3, true);
                        log("setBackground", s, s1, s2, s3);
                        painter.setBackground(a);
                        break;
                    case SET_FONT:
                        // Consumes SET_FONT's single argument byte so that the next opcode is read
                        // from the right position.
                        s = read8();
                        log("SET_FONT");
                        break;
                    case SET_LINESTYLE:
                        // The line style is carried as one 16-bit value.
                        s = read16();
                        log("setLineStyle", s);
                        painter.setLineStyle(s);
                        break;
                    case SET_LINEWIDTH:
                        // The line width is a 4-byte float.
                        fx = readf();
                        log("setLineWidth", fx);
                        painter.setLineWidth(fx);
                        break;
                    case SET_RECT_CLIP:
                        x1 = read16();
                        y1 = read16();
                        w1 = read16();
                        h1 = read16();
                        log("setClipping", x1, y1, w1, h1);
                        painter.setClipping(x1, y1, w1, h1);
                        break;
                    case CLIP_RECT:
                        x1 = read16();
                        y1 = read16();
                        w1 = read16();
                        h1 = read16();
                        log("clip", x1, y1, w1, h1);
                        painter.clip(x1, y1, w1, h1);
                        break;
                    case CLEAR_CLIP:
                        log("clearClipping");
                        painter.clearClipping();
                        break;
                    case SET_TRANSFORM:
                        // The transform uses six floats, 24 bytes in all, in the order of
                        // setTransform's parameters.
                        f1 = readf();
                        f2 = readf();
                        f3 = readf();
                        f4 = readf();
                        fx = readf();
                        fy = readf();
                        log("setTransform", f1, f2, f3, f4, fx, fy);
                        painter.setTransform(f1, f2, f3, f4, fx, fy);
                        break;
                    case TRANSLATE:
                        fx = readf();
                        fy = readf();
                        log("translate", fx, fy);
                        painter.translate(fx, fy);
                        break;
                    case ROTATE:
                        fx = readf();
                        log("rotate", fx);
                        painter.rotate(fx);
                        break;
                    case SCALE:
                        fx = readf();
                        fy = readf();
                        log("scale", fx, fy);
                        painter.scale(fx, fy);
                        break;
                    case CLEAR_TRANSFORM:
                        log("clearTransform");
                        painter.clearTransform();
                        break;

                    case DRAW_LINE:
                        x1 = read16();
                        y1 = read16();
                        x2 = read16();
                        y2 = read16();
                        log("drawLine", x1, y1, x2, y2);
                        painter.drawLine(x1, y1, x2, y2);
                        break;
                    case DRAW_OVAL:
                        x = read16();
                        y = read16();
                        w = read16();
                        h = read16();
                        log("drawOval", x, y, w, h);
                        painter.drawOval(x, y, w, h);
                        break;
                    case FILL_OVAL:
                        x = read16();
                        y = read16();
                        w = read16();
                        h = read16();
                        log("fillOval", x, y, w, h);
                        painter.fillOval(x, y, w, h);
                        break;
                    case DRAW_POLYGON:
                        // Reads the element count, then confirms all count × 2 bytes are present
                        // before allocating, so a truncated or negative count ends the stream
                        // without drawing. For example, a count of 6 needs 12 bytes.
                        cnt = read16();
                        if (!available(cnt * 2)) {
                            pos = startpos + count;
                            break;
                        }
                        int[] pp = new int[cnt];
                        for (int i = 0; i < cnt; i++)
                            pp[i] = read16();
                        log("drawPolygon", pp);
                        painter.drawPolygon(pp);
                        break;
                    case DRAW_POLYLINE:
                        cnt = read16();
                        if (!available(cnt * 2)) {
                            pos = startpos + count;
                            break;
                        }
                        // Reuses pp, which is declared in the DRAW_POLYGON case; switch cases
                        // share one scope, and pp is assigned here before use.
                        pp = new int[cnt];
                        for (int i = 0; i < cnt; i++)
                            pp[i] = read16();
                        log("drawPolyline", pp);
                        painter.drawPolyline(pp);
                        break;
                    case FILL_POLYGON:
                        cnt = read16();
                        if (!available(cnt * 2)) {
                            pos = startpos + count;
                            break;
                        }
                        pp = new int[cnt];
                        for (int i = 0; i < cnt; i++)
                            pp[i] = read16();
                        log("fillPolygon", pp);
                        painter.fillPolygon(pp);
                        break;
                    case DRAW_RECT:
                        x = read16();
                        y = read16();
                        w = read16();
                        h = read16();
                        log("drawRectangle", x, y, w, h);
                        painter.drawRectangle(x, y, w, h);
                        break;
                    case FILL_RECT:
                        x = read16();
                        y = read16();
                        w = read16();
                        h = read16();
                        log("fillRectangle", x, y, w, h);
                        painter.fillRectangle(x, y, w, h);
                        break;
                    case FILL_GRAD:
                        x = read16();
                        y = read16();
                        w = read16();
                        h = read16();
                        // The vertical flag follows the rectangle as one byte.
                        b = readb();
                        log("fillGradientRectangle", x, y, w, h, b);
                        painter.fillGradientRectangle(x, y, w, h, b);
                        break;
                    case FILL_ROUNDRECT:
                        x = read16();
                        y = read16();
                        w = read16();
                        h = read16();
                        // The last two 16-bit values are the arc width and height of the corners.
                        w1 = read16();
                        h1 = read16();
                        log("fillRoundRectangle", x, y, w, h, w1, h1);
                        painter.fillRoundRectangle(x, y, w, h, w1, h1);
                        break;
                    case DRAW_ROUNDRECT:
                        x = read16();
                        y = read16();
                        w = read16();
                        h = read16();
                        w1 = read16();
                        h1 = read16();
                        log("drawRoundRectangle", x, y, w, h, w1, h1);
                        painter.drawRoundRectangle(x, y, w, h, w1, h1);
                        break;
                    case DRAW_STRING:
                        // Coordinates come first, then the length-prefixed string; DRAW_STRING
                        // passes true as the final flag.
                        x = read16();
                        y = read16();
                        t = this.readstring();
                        log("drawString", t, x, y, true);
                        painter.drawString(t, x, y, true);
                        break;
                    case FILL_STRING:
                        x = read16();
                        y = read16();
                        t = this.readstring();
                        log("drawString", t, x, y, false);
                        painter.drawString(t, x, y, false);
                        break;
                    case DRAW_TEXT:
                        x = read16();
                        y = read16();
                        t = this.readstring();
                        log("drawText", t, x, y, true);
                        painter.drawText(t, x, y, true);
                        break;
                    case FILL_TEXT:
                        x = read16();
                        y = read16();
                        t = this.readstring();
                        log("drawText", t, x, y, false);
                        painter.drawText(t, x, y, false);
                        break;
                    case DRAW_ARC:
                        x = read16();
                        y = read16();
                        w = read16();
                        h = read16();
                        // w1 and h1 hold the arc's offset and length, the last two parameters of
                        // drawArc.
                        w1 = read16();
                        h1 = read16();
                        log("drawArc", x, y, w, h, w1, h1);
                        painter.drawArc(x, y, w, h, w1, h1);
                        break;
                    case FILL_ARC:
                        x = read16();
                        y = read16();
                        w = read16();
                        h = read16();
                        w1 = read16();
                        h1 = read16();
                        log("fillArc", x, y, w, h, w1, h1);
                        painter.fillArc(x, y, w, h, w1, h1);
                        break;

                    case DRAW_FOCUS:
                        x = read16();
                        y = read16();
                        w = read16();
                        h = read16();
                        log("drawFocus", x, y, w, h);
                        painter.drawFocus(x, y, w, h);
                        break;
                    case DRAW_IMAGE:
                        // The position is followed by a length-prefixed image. A null result skips
                        // drawing, and the image created for this command is disposed right after
                        // it is drawn.
                        x1 = read16();
                        y1 = read16();
                        a = this.readimage(painter);
                        if (a == null)
                            break;
                        log("drawImage", a, x1, y1);
                        painter.drawImage(a, x1, y1);
                        painter.dispose(a);
                        break;
                    case DRAW_SOURCEIMAGE:
                        // Reads eight 16-bit values, the source rectangle then the destination
                        // rectangle, with the last destination value held in h. The image comes
                        // after them.
                        s = read16();
                        s1 = read16();
                        s2 = read16();
                        s3 = read16();
                        s4 = read16();
                        s5 = read16();
                        s6 = read16();
                        h = read16();
                        a = this.readimage(painter);
                        if (a == null)
                            break;
                        log("drawImage", a, s, s1, s2, s3, s4, s5, s6, h);
                        painter.drawImage(a, s, s1, s2, s3, s4, s5, s6, h);
                        painter.dispose(a);
                        break;

                    // An unknown opcode consumes only its own byte.
                    default:
                        break;
                }
            }

        }
    }

}
