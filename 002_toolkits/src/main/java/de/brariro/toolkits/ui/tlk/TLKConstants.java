/*
 * Central store of toolkit constants plus static color-conversion helpers, with no instance state.
 * The constants are string keys for widget styles, single-bit flags meant to be OR-ed into style
 * or state masks, plain ordinal codes for equality tests, and CSS custom-property names for
 * colors, fonts and images. The helpers convert colors among four forms: a packed int holding red
 * in bits 16..23, green in 8..15, blue in 0..7 and alpha in 24..31; int component arrays; float
 * HSB arrays with hue in degrees; and "#RRGGBB" or "#RRGGBBAA" strings. The HSB and hex helpers
 * rely on rgb2Hsb/hsb2Rgb and on the private digit helpers hexdigit2val/val2hexdigit.
 */
package de.brariro.toolkits.ui.tlk;

public class TLKConstants {

	/*
	 * widgetstyles
	 */
	public static final String TOOLBAR = "TOOLBAR"; //$NON-NLS-1$
	public static final String CONTROLLER = "CONTROLLER"; //$NON-NLS-1$
	public static final String CONTROL = "CONTROL"; //$NON-NLS-1$
	public static final String LABEL_CONTROL = "LABEL_CONTROL"; //$NON-NLS-1$
	public static final String VIEWER = "VIEWER"; //$NON-NLS-1$
	public static final String DEFAULT_MENU = "MENU"; //$NON-NLS-1$
	/**
	 * Differs from DEFAULT_MENU only by its trailing colon, so comparisons against either key must
	 * use the exact string.
	 */
	public static final String EXTRA_MENU = "MENU:"; //$NON-NLS-1$
	public static final String CONTROLLER_PROXY = "CONTROLLER_PROXY"; //$NON-NLS-1$

	public static final String CELL = "CELL"; //$NON-NLS-1$
	public static final String CONTENT = "CONTENT"; //$NON-NLS-1$
	public static final String PART = "PART"; //$NON-NLS-1$

	/*
	 * control types
	 */
	public static final int LABEL = 1 << 0;
	public static final int HORIZONTAL = 1 << 1;
	public static final int VERTICAL = 1 << 2;
	public static final int V_SCROLL = 1 << 3;
	public static final int H_SCROLL = 1 << 4;
	public static final int SMOOTH = 1 << 5;
	public static final int LEAD = 1 << 5;
	public static final int ICON = 1 << 6;
	public static final int COLOR = 1 << 7;
	public static final int EXPAND = 1 << 8;
	public static final int SORT = 1 << 9;
	public static final int FILTER = 1 << 10;
	public static final int CHECK = 1 << 11;
	public static final int TOOL = 1 << 12;
	public static final int COLUMNS = 1 << 12;
	public static final int READ_ONLY = 1 << 13;
	public static final int OPEN = 1 << 15;
	public static final int CLOSE = 1 << 16;
	public static final int DISCARD = 1 << 17;
	public static final int SEPARATOR = 1 << 18;
	public static final int TOGGLE = 1 << 19;
	public static final int BORDER = 1 << 20;
	public static final int DOUBLE_BUFFERED = 1 << 21;
	public static final int BACKGROUND = 1 << 22;
	public static final int INPUT = 1 << 23;
	public static final int WYSIWYG = 1 << 24;
	public static final int CODE = 1 << 25;
	public static final int OPTIONS = 1 << 26;

	/**
	 * Has the same value as LABEL, so one mask cannot carry both as separate meanings.
	 */
	public static final int RECURSIVE = 1 << 0;
	
	public final static int DROP_NONE = 0;
    public final static int DROP_COPY = 1 << 0;
    public final static int DROP_MOVE = 1 << 1;
    public final static int DROP_LINK = 1 << 2;
    /**
     * Equals 1 | 2 | 4 = 7, the union of the three drop operation bits.
     */
    public final static int DROP_OPERATIONS = DROP_COPY | DROP_MOVE | DROP_LINK;

    public final static int DATA_NONE = 0;
    /**
     * Data kinds are bits, so one mask can announce several transfer formats at once.
     */
    public final static int DATA_ELEMENTS = 1 << 0;
    public final static int DATA_OBJECTS = 1 << 1;
    public final static int DATA_TEXT = 1 << 2;
    public final static int DATA_HTML = 1 << 3;
    public final static int DATA_URIS = 1 << 4;
    public final static int DATA_IMAGE = 1 << 5;

    /**
     * Ordinal positions that match the DATA_ bits above: DATA_IDX_n pairs with the flag 1 << (n -
     * 1), for example DATA_IDX_TEXT = 3 and DATA_TEXT = 1 << 2 = 4. DATA_IDX_NONE and DATA_NONE
     * are both 0.
     */
    public final static int DATA_IDX_NONE = 0;
    public final static int DATA_IDX_ELEMENTS = 1;
    public final static int DATA_IDX_OBJECTS = 2;
    public final static int DATA_IDX_TEXT = 3;
    public final static int DATA_IDX_HTML = 4;
    public final static int DATA_IDX_URIS = 5;
    public final static int DATA_IDX_IMAGE = 6;

    /**
     * Plain ordinals rather than bits, so they are compared with == and are not combined.
     */
    public final static int LOCATION_NONE = 0;
    public final static int LOCATION_BEFORE = 1;
    public final static int LOCATION_ON = 2;
    public final static int LOCATION_AFTER = 3;
	
    /**
     * Feedback values are bits and can be OR-ed together, for example FEEDBACK_SELECT |
     * FEEDBACK_SCROLL = 9.
     */
    public static final int FEEDBACK_NONE = 0; 
	public static final int FEEDBACK_SELECT = 1<<0; 
	public static final int FEEDBACK_INSERT_BEFORE = 1<<1; 
	public static final int FEEDBACK_INSERT_AFTER = 1<<2; 
	public static final int FEEDBACK_SCROLL = 1<<3; 
	public static final int FEEDBACK_EXPAND = 1<<4; 
	
	/**
	 * Uses bits 19 and 20, the same bits as TOGGLE and BORDER, so these two belong in a different
	 * mask from the control types.
	 */
	public static final int GRAB = 1 << 19;
	public static final int LIMIT = 1 << 20;

	/**
	 * NO_HINT is 0, meaning no bit set. EQUAL_WIDTH and GROUP both use bit 23, and TWISTIE and
	 * TAGS share values with LIMIT and CODE.
	 */
	public static final int NO_HINT = 0;
	public static final int EQUAL_WIDTH = 1 << 23;
	public static final int TWISTIE = 1 << 20;
	public static final int TREE_NODE = 1 << 21;
	public static final int GROUP = 1 << 23;
	public static final int TAGS = 1 << 25;
	
	
	public static final int ON = 1 << 0;
	
	/*
	 * SWT Constants
	 */
	public static final int NULL = 0;
	/**
	 * DEFAULT is -1, which in two's complement has every bit set. NULL and NONE are both 0.
	 */
	public static final int DEFAULT = -1;
	public static final int NONE = 0;
	public static final int OK = 1 << 5;
	public static final int VIRTUAL = 1 << 28;
	/**
	 * Several of these values coincide: DROP_DOWN, ARROW and SINGLE are all 1 << 2, and FILL is
	 * also 4. Their meaning therefore depends on which control receives the style.
	 */
	public static final int MULTI = 1 << 1;
	public static final int DROP_DOWN = 1 << 2;
	public static final int RADIO = 1 << 4;
	public static final int PUSH = 1 << 3;
	public static final int ARROW = 1 << 2;
	public static final int WRAP = 1 << 6;
	public static final int SINGLE = 1 << 2;
	public static final int PASSWORD = 1 << 22;
	public static final int RESIZE = 1 << 4;
	public static final int FILL = 4;
	public static final int TOP = 1 << 7;
	public static final int CENTER = 1 << 24;
	public static final int BOTTOM = 1 << 10;
	public static final int LEFT = 1 << 14;
	public static final int RIGHT = 1 << 17;
	public static final int LEFT_TO_RIGHT = 1 << 25;
	public static final int NO_FOCUS = 1 << 19;
	public static final int ON_TOP = 1 << 14;
	/**
	 * Format and cursor identifiers are enumerated codes compared by value, not bit flags.
	 */
	public static final int IMAGE_IDENTIFIER = 1;
	public static final int IMAGE_PNG = 5;
	public static final int IMAGE_SVG = 8;
	public static final int CURSOR_SIZEWE = 9;
	public static final int CURSOR_SIZENS = 7;
	public static final int ICON_WARNING = 1 << 3;

	/**
	 * Cap and line-style codes are plain values. CAP_SQUARE and LINE_DOT are both 3, so each only
	 * makes sense in its own parameter.
	 */
	public static final int CAP_FLAT = 1;
	public static final int LINE_SOLID = 1;
	public static final int LINE_DASH = 2;
	public static final int LINE_DOT = 3;
	public static final int LINE_DASHDOT = 4;
	public static final int CAP_SQUARE = 3;

	/*
	 * control color
	 */
	public static final String CSS_DEFAULT = "--de-toem-toolkits-tlk-css-default-"; //$NON-NLS-1$

	/*
	 * Colors
	 */
	public static final String COLOR_DEFAULT_COLOR = CSS_DEFAULT + "color"; //$NON-NLS-1$
	public static final String COLOR_DEFAULT_BACKGROUND = CSS_DEFAULT + "background-color"; //$NON-NLS-1$
	public static final String COLOR_ERROR_BACKGROUND = "--de-toem-toolkits-tlk-css-general-error-background"; //$NON-NLS-1$
	public static final String COLOR_ERROR_FOREGROUND = "--de-toem-toolkits-tlk-css-general-error-foreground"; //$NON-NLS-1$
	public static final String COLOR_WARNING_BACKGROUND = "--de-toem-toolkits-tlk-css-general-warning-background";
	public static final String COLOR_WARNING_FOREGROUND = "--de-toem-toolkits-tlk-css-general-warning-foreground";
	public static final String COLOR_INFO_BACKGROUND = "--de-toem-toolkits-tlk-css-general-info-background";
	public static final String COLOR_INFO_FOREGROUND = "--de-toem-toolkits-tlk-css-general-info-foreground";
	public static final String COLOR_GENERAL_FOCUS_BORDER = "--de-toem-toolkits-tlk-css-general-focus-border";
	public static final String COLOR_PANEL_BACKGROUND = "--de-toem-toolkits-tlk-css-panel-background";
	public static final String COLOR_PANEL_TITLE_FOREGROUND = "--de-toem-toolkits-tlk-css-panel-title-foreground";
	public static final String COLOR_PANEL_TITLE_BACKGROUND = "--de-toem-toolkits-tlk-css-panel-title-background";
	public static final String COLOR_LIST_FOREGROUND = "--de-toem-toolkits-tlk-css-list-foreground";
	public static final String COLOR_LIST_BACKGROUND = "--de-toem-toolkits-tlk-css-list-background";
	public static final String COLOR_LIST_STRIPED_BACKGROUND = "--de-toem-toolkits-tlk-css-list-stripe-background";
	public static final String COLOR_LIST_INACTIVE_BACKGROUND = "--de-toem-toolkits-tlk-css-list-inactive-background";
	public static final String COLOR_LIST_HOVER_BACKGROUND = "--de-toem-toolkits-tlk-css-list-hover-background";
	public static final String COLOR_LIST_OBJECT = "--de-toem-toolkits-tlk-css-list-object";
	public static final String COLOR_LIST_SELECTION_FOREGROUND = "--de-toem-toolkits-tlk-css-list-selection-foreground";
	public static final String COLOR_LIST_SELECTION_BACKGROUND = "--de-toem-toolkits-tlk-css-list-selection-background";
	public static final String COLOR_LIST_INACTIVE_SELECTION_FOREGROUND = "--de-toem-toolkits-tlk-css-list-inactive-selection-foreground";
	public static final String COLOR_LIST_INACTIVE_SELECTION_BACKGROUND = "--de-toem-toolkits-tlk-css-list-inactive-selection-background";
	public static final String COLOR_HEADER_FOREGROUND = "--de-toem-toolkits-tlk-css-header-foreground";
	public static final String COLOR_HEADER_BACKGROUND = "--de-toem-toolkits-tlk-css-header-background";
	public static final String COLOR_HEADER_INACTIVE_FOREGROUND = "--de-toem-toolkits-tlk-css-header-inactive-foreground";
	public static final String COLOR_HEADER_INACTIVE_BACKGROUND = "--de-toem-toolkits-tlk-css-header-inactive-background";
	public static final String COLOR_HEADER_OBJECT = "--de-toem-toolkits-tlk-css-header-object";
	public static final String COLOR_HEADER_OBJECT2 = "--de-toem-toolkits-tlk-css-header-object2";
	public static final String COLOR_HEADER_SELECTION_FOREGROUND = "--de-toem-toolkits-tlk-css-header-selection-foreground";
	public static final String COLOR_HEADER_SELECTION_BACKGROUND = "--de-toem-toolkits-tlk-css-header-selection-background";
	public static final String COLOR_HEADER_INACTIVE_SELECTION_FOREGROUND = "--de-toem-toolkits-tlk-css-header-inactive-selection-foreground";
	public static final String COLOR_HEADER_INACTIVE_SELECTION_BACKGROUND = "--de-toem-toolkits-tlk-css-header-inactive-selection-background";
	public static final String COLOR_HEADER_FOCUS_FOREGROUND = "--de-toem-toolkits-tlk-css-header-focus-foreground";
	public static final String COLOR_HEADER_FOCUS_BACKGROUND = "--de-toem-toolkits-tlk-css-header-focus-background";
	public static final String COLOR_HEADER_HOVER_FOREGROUND = "--de-toem-toolkits-tlk-css-header-hover-foreground";
	public static final String COLOR_HEADER_HOVER_BACKGROUND = "--de-toem-toolkits-tlk-css-header-hover-background";

	public static final String COLOR_WHITE = "--de-toem-toolkits-tlk-css-color-white"; //$NON-NLS-1$
	public static final String COLOR_BLACK = "--de-toem-toolkits-tlk-css-color-black"; //$NON-NLS-1$
	public static final String COLOR_GRAY = "--de-toem-toolkits-tlk-css-color-grey"; //$NON-NLS-1$
	public static final String COLOR_RED = "--de-toem-toolkits-tlk-css-color-red"; //$NON-NLS-1$
	public static final String COLOR_YELLOW = "--de-toem-toolkits-tlk-css-color-yellow"; //$NON-NLS-1$
	public static final String COLOR_GREEN = "--de-toem-toolkits-tlk-css-color-green"; //$NON-NLS-1$
	public static final String COLOR_BLUE = "--de-toem-toolkits-tlk-css-color-blue"; //$NON-NLS-1$
	public static final String COLOR_DARK_GRAY = "--de-toem-toolkits-tlk-css-color-dark-grey"; //$NON-NLS-1$
	public static final String COLOR_DARK_RED = "--de-toem-toolkits-tlk-css-color-dark-red"; //$NON-NLS-1$
	public static final String COLOR_DARK_YELLOW = "--de-toem-toolkits-tlk-css-color-dark-yellow"; //$NON-NLS-1$
	public static final String COLOR_DARK_GREEN = "--de-toem-toolkits-tlk-css-color-dark-green"; //$NON-NLS-1$
	public static final String COLOR_DARK_BLUE = "--de-toem-toolkits-tlk-css-color-dark-blue"; //$NON-NLS-1$

	/**
	 * Unlike the other color keys this one has no leading "--" and uses a dotted form, so code
	 * that builds or matches keys by prefix will not find it.
	 */
	public static final String COLOR_CSS_WIDGET_BACKGROUND = "css.WIDGET_BACKGROUND";

	/*
	 * Fonts
	 */
	public static final String FONT_DEFAULT = "--de-toem-toolkits-tlk-css-default-font";

	/*
	 * Images
	 */
	public static final String IMAGE_TREE_EXPANDED = "de-toem-toolkits-tlk-css-tree-expanded-image";
	public static final String IMAGE_TREE_COLLAPSED = "de-toem-toolkits-tlk-css-tree-collapsed-image";
	public static final String IMAGE_OPEN = "de-toem-toolkits-tlk-css-general-open-image";
	public static final String IMAGE_EDIT = "de-toem-toolkits-tlk-css-general-edit-image";
	public static final String IMAGE_IN_PLACE = "de-toem-toolkits-tlk-css-general-inplace-image";
	public static final String IMAGE_SAVE = "de-toem-toolkits-tlk-css-general-save-image";
	public static final String IMAGE_SAVE_AS = "de-toem-toolkits-tlk-css-general-save-as-image";
	public static final String IMAGE_RELOAD = "de-toem-toolkits-tlk-css-general-reload-image";
	public static final String IMAGE_FILTER = "de-toem-toolkits-tlk-css-general-filter-image";
	public static final String IMAGE_COPY = "de-toem-toolkits-tlk-css-general-copy-image";
	public static final String IMAGE_PASTE = "de-toem-toolkits-tlk-css-general-paste-image";
	public static final String IMAGE_CUT = "de-toem-toolkits-tlk-css-general-cut-image";
	public static final String IMAGE_CLEAR = "de-toem-toolkits-tlk-css-general-clear-image";
	public static final String IMAGE_DELETE = "de-toem-toolkits-tlk-css-general-delete-image";
	public static final String IMAGE_DELETE_ALL = "de-toem-toolkits-tlk-css-general-delete-all-image";
	public static final String IMAGE_ADD = "de-toem-toolkits-tlk-css-general-add-image";
	public static final String IMAGE_INSERT = "de-toem-toolkits-tlk-css-general-insert-image";
	public static final String IMAGE_FIND = "de-toem-toolkits-tlk-css-general-find-image";
	public static final String IMAGE_PRINT = "de-toem-toolkits-tlk-css-general-print-image";
	public static final String IMAGE_HELP = "de-toem-toolkits-tlk-css-general-help-image";
	public static final String IMAGE_SETTINGS = "de-toem-toolkits-tlk-css-general-settings-image";
	public static final String IMAGE_SCRIPT = "de-toem-toolkits-tlk-css-general-script-image";
	public static final String IMAGE_OUTPUT = "de-toem-toolkits-tlk-css-general-output-image";
	public static final String IMAGE_LOCKED = "de-toem-toolkits-tlk-css-general-locked-image";
	public static final String IMAGE_LIMITTED = "de-toem-toolkits-tlk-css-general-limitted-image";
	public static final String IMAGE_UNLOCKED = "de-toem-toolkits-tlk-css-general-unlocked-image";
	public static final String IMAGE_PROJECT = "de-toem-toolkits-tlk-css-general-project-image";
	public static final String IMAGE_DOCUMENT = "de-toem-toolkits-tlk-css-general-document-image";
	public static final String IMAGE_FOLDER = "de-toem-toolkits-tlk-css-general-folder-image";
	public static final String IMAGE_WORKSPACE = "de-toem-toolkits-tlk-css-general-workspace-image";
	public static final String IMAGE_CELL = "de-toem-toolkits-tlk-css-general-cell-image";

	/*
	 * event stateMask
	 */
	public static final int BUTTON2 = 1 << 20;
	public static final int BUTTON1 = 1 << 19;
	public static final int BUTTON3 = 1 << 21;

	public static final int BUTTON = 1 << 19;
	/**
	 * Modifier bits are tested independently, for example (stateMask & SHIFT) != 0, and can all be
	 * set at once, as in SHIFT | CTRL.
	 */
	public static final int SHIFT = 1 << 17;
	public static final int CTRL = 1 << 18;
	public static final int ALT = 1 << 16;
	/*
	 * event keyCode's / stateMask's
	 */
	public static final int ESC = 27;
	public static final int CR = 13;
	public static final int ARROW_LEFT = 16777219;
	public static final int ARROW_RIGHT = 16777220;
	public static final int ARROW_UP = 16777217;
	public static final int ARROW_DOWN = 16777218;
	public static final int PAGE_UP = 16777221;
	public static final int PAGE_DOWN = 16777222;
	public static final int HOME = 16777223;
	public static final int END = 16777224;

	/**
	 * 0x100000 is 1 << 20, the same bit as BORDER and LIMIT.
	 */
	public static final int EMBEDDED = 0x100000;
	
	
	/*
	 * parts
	 */
	public static final int NO_EDIT = 0x200000;  
	
	/*
	 * control specifics
	 */
	public static final int FULL_SELECTION = 1 << 16;
	
	/*
	 * Listener
	 */

	public static final int Selection = 13;
	public static final int DefaultSelection = 14;
	public static final int Collapse = 18;
	public static final int Expand = 17;
	
	public static final int MouseDown = 3;
	public static final int MouseDoubleClick = 8;
	public static final int MouseUp = 4;
	public static final int MouseMove = 5;
	public static final int MouseWheel = 37;
	public static final int MenuDetect = 35;
	
	public static final int DragDetect = 29;
	
	public static final int Resize = 11;

	public static final int Modify = 24;


	/*
	 * Utils
	 */

	public static int[] rgbInt2Rgb(int rgb) {
		// Shifts each byte down and masks it to 0..255, dropping the alpha byte; 0x336699 gives
		// {51, 102, 153}.
		return new int[] { (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, (rgb >> 0) & 0xff };
	}

	public static int rgb2RgbInt(int red, int green, int blue) {
		// Masking with 0xff keeps each argument within one byte, so 256 contributes 0 and -1
		// contributes 255.
		return (red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff);
	}

	public static int rgb2RgbInt(int[] rgb) {
		// A null array yields -1, which rgbInt2Hex treats as "no color". White packs to
		// 0x00FFFFFF, so it never collides with -1. A non-null array needs at least three
		// elements, or indexing throws ArrayIndexOutOfBoundsException.
		if (rgb != null)
			return (rgb[0] & 0xff) << 16 | (rgb[1] & 0xff) << 8 | (rgb[2] & 0xff);
		return -1;
	}

	public static int[] rgbInt2Rgba(int rgb) {
		// Alpha comes last in the array although it sits in the top byte. The & 0xff undoes sign
		// extension, so 0x80FF0000 gives {255, 0, 0, 128}.
		return new int[] { (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, (rgb >> 0) & 0xff, (rgb >> 24) & 0xff };
	}

	public static int rgba2RgbInt(int red, int green, int blue, int alpha) {
		// Alpha goes into bits 24..31, so any alpha of 128 or more makes the packed int negative.
		return ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff) | ((alpha & 0xff) << 24);
	}

	public static float[] rgbInt2Hsb(int rgb) {
		// The top byte is masked away, so alpha has no effect on the HSB result.
		return rgb2Hsb((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, (rgb >> 0) & 0xff);
	}

	public static int hsb2RgbInt(float hue, float saturation, float brightness) {
		// When an input lies outside hsb2Rgb's ranges it returns null, and the indexing below then
		// throws NullPointerException.
		int[] rgb = hsb2Rgb(hue, saturation, brightness);
		return (rgb[0] & 0xff) << 16 | (rgb[1] & 0xff) << 8 | (rgb[2] & 0xff);
	}

	public static int hsb2RgbInt(float[] hsb) {
		// Needs at least three elements, read as hue, saturation and brightness in that order. It
		// fails the same way as the three-argument form when they are out of range.
		int[] rgb = hsb2Rgb(hsb[0], hsb[1], hsb[2]);
		return (rgb[0] & 0xff) << 16 | (rgb[1] & 0xff) << 8 | (rgb[2] & 0xff);
	}

	/**
	 * Returns {hue in [0, 360), saturation 0..1, brightness 0..1}. For (0, 0, 255): max = 1, min =
	 * 0, d = 1, s = 1, blue is the maximum, so h = 4 * 60 = 240, giving {240, 1, 1}.
	 */
	public static float[] rgb2Hsb(int red, int green, int blue) {
		float r = red / 255.0f;
		float g = green / 255.0f;
		float b = blue / 255.0f;

		float max = Math.max(Math.max(r, g), b);
		float min = Math.min(Math.min(r, g), b);

		float h, s, v = max;
		float d = max - min;
		// Black has max 0, so saturation is set to 0 directly to avoid dividing by zero.
		s = max == 0 ? 0 : d / max;

		// Grays have d = 0, where hue is undefined, so 0 is used to avoid dividing by d.
		if (d == 0) {
			h = 0;
		} else {
			// The order of the checks settles ties. For yellow (255, 255, 0), red and green are
			// both max, the red branch wins, and h = (1 - 0) / 1 * 60 = 60.
			if (r == max) {
				h = (g - b) / d;
			} else if (g == max) {
				h = 2 + (b - r) / d;
			} else {
				h = 4 + (r - g) / d;
			}
			h = h * 60;
			// The red branch can yield a negative sector. Magenta (255, 0, 255) gives -1 * 60 =
			// -60, which wraps to 300.
			if (h < 0) {
				h += 360;
			}
		}
		return new float[] { h, s, v };
	}

	public static int[] hsb2Rgb(float hue, float saturation, float brightness) {
		float red, green, blue;
		// Any component out of range returns null instead of clamping. Callers that index the
		// result must handle that.
		if (hue < 0 || hue > 360 || saturation < 0 || saturation > 1 || brightness < 0 || brightness > 1)
			return null;
		// With no saturation the color is a gray of the given brightness, and hue is ignored.
		if (saturation == 0) {
			red = green = blue = brightness;
		} else {
			float h;
			// Hue 360 is mapped to sector 0. Otherwise h = 6 would fall to the default case with f
			// = 0, giving (v, p, v), a magenta instead of red.
			if (hue == 360)
				h = 0;
			else
				h = hue / 60;
			// i is the 60-degree sector, 0..5, and f is the position inside it. p, q and t are the
			// low, falling and rising channel levels for that sector.
			int i = (int) h;
			float f = h - i;
			float p = brightness * (1 - saturation);
			float q = brightness * (1 - saturation * f);
			float t = brightness * (1 - saturation * (1 - f));
			// For hue 200, s 0.5, v 0.8: h = 3.33, i = 3, f = 0.33, p = 0.4, q = 0.667. Case 3
			// then gives (0.4, 0.667, 0.8), which scales to {102, 170, 204}.
			switch (i) {
				case 0:
					red = brightness;
					green = t;
					blue = p;
					break;
				case 1:
					red = q;
					green = brightness;
					blue = p;
					break;
				case 2:
					red = p;
					green = brightness;
					blue = t;
					break;
				case 3:
					red = p;
					green = q;
					blue = brightness;
					break;
				case 4:
					red = t;
					green = p;
					blue = brightness;
					break;
				// Reached only for i = 5, hues from 300 up to just below 360, because the range
				// check and the 360 mapping keep i within 0..5.
				default:
					red = brightness;
					green = p;
					blue = q;
					break;
			}
		}
		// Adding 0.5 before truncation rounds to the nearest integer, so 0.5 * 255 = 127.5 becomes
		// 128.
		return new int[] { (int) (red * 255 + 0.5), (int) (green * 255 + 0.5), (int) (blue * 255 + 0.5) };
	}

	/**
	 * The hue, saturation and brightness steps are the same as in rgb2Hsb. Alpha is passed through
	 * unscaled as a float, so 128 stays 128.0 rather than becoming 0.5.
	 */
	public static float[] rgba2Hsba(int red, int green, int blue, int alpha) {
		float r = red / 255.0f;
		float g = green / 255.0f;
		float b = blue / 255.0f;

		float max = Math.max(Math.max(r, g), b);
		float min = Math.min(Math.min(r, g), b);

		float h, s, v = max;
		float d = max - min;
		s = max == 0 ? 0 : d / max;

		if (d == 0) {
			h = 0;
		} else {
			if (r == max) {
				h = (g - b) / d;
			} else if (g == max) {
				h = 2 + (b - r) / d;
			} else {
				h = 4 + (r - g) / d;
			}
			h = h * 60;
			if (h < 0) {
				h += 360;
			}
		}
		return new float[] { h, s, v, alpha };
	}

	/**
	 * Uses the same sector algorithm as hsb2Rgb. Alpha is not range-checked; it is on the same
	 * 0..255 scale that rgba2Hsba returns and is only rounded, so 127.6 becomes 128.
	 */
	public static int[] hsba2Rgba(float hue, float saturation, float brightness, float alpha) {
		float red, green, blue;
		if (hue < 0 || hue > 360 || saturation < 0 || saturation > 1 || brightness < 0 || brightness > 1)
			return null;
		if (saturation == 0) {
			red = green = blue = brightness;
		} else {
			float h;
			// As in hsb2Rgb, hue 360 maps to sector 0 so the default case is never reached with f
			// = 0 at the top of the hue range.
			if (hue == 360)
				h = 0;
			else
				h = hue / 60;
			int i = (int) h;
			float f = h - i;
			float p = brightness * (1 - saturation);
			float q = brightness * (1 - saturation * f);
			float t = brightness * (1 - saturation * (1 - f));
			switch (i) {
				case 0:
					red = brightness;
					green = t;
					blue = p;
					break;
				case 1:
					red = q;
					green = brightness;
					blue = p;
					break;
				case 2:
					red = p;
					green = brightness;
					blue = t;
					break;
				case 3:
					red = p;
					green = q;
					blue = brightness;
					break;
				case 4:
					red = t;
					green = p;
					blue = brightness;
					break;
				default:
					red = brightness;
					green = p;
					blue = q;
					break;
			}
		}
		return new int[] { (int) (red * 255 + 0.5), (int) (green * 255 + 0.5), (int) (blue * 255 + 0.5), (int) (alpha + 0.5) };
	}

	/**
	 * Accepts both letter cases. Any non-hex character silently counts as 0, so "#GG0000" parses
	 * like "#000000".
	 */
	private static int hexdigit2val(char c) {
		if (c >= '0' && c <= '9') {
			return (0 + (c - '0'));
		} else if (c >= 'a' && c <= 'f') {
			return (10 + (c - 'a'));
		} else if (c >= 'A' && c <= 'F') {
			return (10 + (c - 'A'));
		} else
			return 0;
	}

	/**
	 * Emits uppercase digits. Values outside 0..15 give the NUL char, but every caller masks with
	 * 0xf first.
	 */
	private static char val2hexdigit(int value) {
		if (value >= 0 && value <= 9) {
			return (char) ('0' + value);
		} else if (value >= 10 && value <= 15) {
			return (char) ('A' + (value - 10));
		} else
			return 0;
	}

	/**
	 * Only the low byte of each component is used. (255, 128, 0) becomes "#FF8000", and 256 would
	 * print as "00".
	 */
	public static String rgb2Hex(int red, int green, int blue) {
		char[] c7 = new char[7];

		c7[0] = '#';
		c7[1] = val2hexdigit((red >> 4) & 0xf);
		c7[2] = val2hexdigit((red >> 0) & 0xf);
		c7[3] = val2hexdigit((green >> 4) & 0xf);
		c7[4] = val2hexdigit((green >> 0) & 0xf);
		c7[5] = val2hexdigit((blue >> 4) & 0xf);
		c7[6] = val2hexdigit((blue >> 0) & 0xf);

		return new String(c7);
	}

	public static String rgbInt2Hex(int rgb) {
		// -1 is the "no color" result of rgb2RgbInt(null) and maps back to null. Only the low 24
		// bits are printed, so any alpha byte is dropped.
		if (rgb == -1)
			return null;
		char[] c7 = new char[7];

		c7[0] = '#';
		c7[1] = val2hexdigit((rgb >> 20) & 0xf);
		c7[2] = val2hexdigit((rgb >> 16) & 0xf);
		c7[3] = val2hexdigit((rgb >> 12) & 0xf);
		c7[4] = val2hexdigit((rgb >> 8) & 0xf);
		c7[5] = val2hexdigit((rgb >> 4) & 0xf);
		c7[6] = val2hexdigit((rgb >> 0) & 0xf);

		return new String(c7);
	}

	public static int[] hex2Rgb(String hex) {
		// The instanceof test also rejects null. A string that does not start with "#" after
		// trimming yields null rather than an array.
		if (hex instanceof String && hex.trim().startsWith("#")) {
			int a[] = new int[3];
			// Trimming before indexing keeps leading whitespace from shifting the digit positions
			// that the startsWith check already looked past.
			hex = hex.trim();
			// Reads (length - 1) / 2 digit pairs, capped at 3, and leaves any missing components
			// at 0. "#FF80" gives {255, 128, 0}, while "#F80" reads one pair and gives {248, 0,
			// 0}, not an expanded short form.
			for (int i = 0; i < (hex.length() - 1) / 2 && i < 3; i++)
				a[i] = ((hexdigit2val(hex.charAt(i * 2 + 1)) << 4) | (hexdigit2val(hex.charAt(i * 2 + 2)) << 0));
			return a;
		} else
			return null;
	}

	public static int hex2RgbInt(String hex) {
		// Unparseable input makes hex2Rgb return null, which rgb2RgbInt turns into the -1 "no
		// color" value.
		return rgb2RgbInt(hex2Rgb(hex));
	}

	/**
	 * Alpha is written last, as "#RRGGBBAA": (255, 0, 0, 128) gives "#FF000080".
	 */
	public static String rgba2Hex(int red, int green, int blue, int alpha) {
		char[] c9 = new char[9];

		c9[0] = '#';
		c9[1] = val2hexdigit((red >> 4) & 0xf);
		c9[2] = val2hexdigit((red >> 0) & 0xf);
		c9[3] = val2hexdigit((green >> 4) & 0xf);
		c9[4] = val2hexdigit((green >> 0) & 0xf);
		c9[5] = val2hexdigit((blue >> 4) & 0xf);
		c9[6] = val2hexdigit((blue >> 0) & 0xf);
		c9[7] = val2hexdigit((alpha >> 4) & 0xf);
		c9[8] = val2hexdigit((alpha >> 0) & 0xf);

		return new String(c9);
	}

	public static int[] hex2Rgba(String hex) {
		if (hex instanceof String && hex.trim().startsWith("#")) { //$NON-NLS-1$
			int a[] = new int[4];
			hex = hex.trim();
			// Reads up to four pairs. A six-digit string leaves alpha at 0, so "#FF0000" gives
			// {255, 0, 0, 0}.
			for (int i = 0; i < (hex.length() - 1) / 2 && i < 4; i++)
				a[i] = ((hexdigit2val(hex.charAt(i * 2 + 1)) << 4) | (hexdigit2val(hex.charAt(i * 2 + 2)) << 0));
			return a;
		} else
			return null;
	}

}
