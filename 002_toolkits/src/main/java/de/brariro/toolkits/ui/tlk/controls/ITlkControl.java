/*
 * General contract for a UI control: colors and font, enablement and visibility, tooltip and help
 * texts, focus, key sequences, context menus, drag and drop, and layout data. Settings that take
 * an int combine bit flags defined here. Nested listener interfaces receive the events registered
 * through the on and set methods. Options lets a control accept choice lists built from Option
 * values.
 */
package de.brariro.toolkits.ui.tlk.controls;

import de.brariro.toolkits.pattern.information.IInformation;

/**
 * The general Control interface.
 */
public interface ITlkControl extends ITlkObject  {


	/**
	 * Visibility flags for setVisible: 0 is visible, bit 0 hides and bit 1 excludes.
	 */
	public static final int VISIBLE 	= 0;
	public static final int INVISIBLE	= 1;
	public static final int EXCLUDED	= 1<<1;	
	
	/**
	 * Tooltip flags keep the severity (1 to 4) in the low three bits and the context in bits 4-5.
	 * For example, TOOLTIP_ERROR|TOOLTIP_ONCHANGE is 36, giving 36 & 7 = 4 and 36 & 48 = 32.
	 */
	public static final int TOOLTIP_INFO 			= 1;
	public static final int TOOLTIP_WARNING 		= 2;
	public static final int TOOLTIP_MAJOR 			= 3;
	public static final int TOOLTIP_ERROR 			= 4;
	public static final int TOOLTIP_SEVERITY_MASK   = 7;
	public static final int TOOLTIP_DEFAULT 		= 0;
	public static final int TOOLTIP_ONREQUEST 	= 16;
	public static final int TOOLTIP_ONCHANGE 		= 32;	
	public static final int TOOLTIP_CONTEXT_MASK 	= 32|16;	
	
	/**
	 * Help flags use the same context bit values as the tooltip ones, with HELP_CONTEXT as their
	 * mask.
	 */
	public static final int HELP_DEFAULT = 0;
	public static final int HELP_ONREQUEST = 16;
	public static final int HELP_ONCHANGE = 32;	
	public static final int HELP_CONTEXT = 32|16;	
	
	public static final int ANCHOR_HOVER = 0;
	public static final int ANCHOR_SELECT = 1;
	public static final int ANCHOR_DEFAULTSELECT = 2;
	
	/**
	 * Property name strings, one per settable aspect of the control.
	 */
	public static final String Bounds 			= "Bounds";
	public static final String Background 		= "Background";
	public static final String Foreground 		= "Foreground";
	public static final String Font 			= "Font";
	public static final String Enabled 			= "Enabled";
	public static final String Tooltip 			= "Tooltip";
	public static final String Help 			= "Help";
	public static final String Visible 			= "Visible";
	public static final String Focus 			= "Focus";
	public static final String Menu 			= "Menu";
	public static final String Drag 			= "Drag";
	public static final String Drop 			= "Drop";
	public static final String SelectAll 		= "SelectAll";
	public static final String Selection 		= "Selection";
	public static final String DefaultSelection = "DefaultSelection";
	public static final String AnchorSelection 	= "AnchorSelection";
	public static final String Highlight 		= "Highlight";
	public static final String Key 				= "Key";
	public static final String LayoutData 		= "LayoutData";
	public static final String Perform 			= "Perform";
	
	/**
	 * The setters return booleans and take plain Objects for colors and fonts, so each
	 * implementation fixes the value types.
	 */
	public boolean setBackground(Object background);
	public boolean setForeground(Object foreground);
	public boolean setFont(Object font);
	public boolean setEnabled(boolean enabled);
	public boolean isEnabled();
	public boolean setVisible(int visibilty);
	public boolean setTooltip(String text, int flags);
	public boolean setHelp(String text, int flags);
	public void onAnchorSelection(IAnchorSelectionListener iAnchorSelectionListener);
	public boolean checkDraw();
	public void draw();
	public boolean hasFocus();
	public boolean setFocus(boolean focus);
	
	public void onFocusChanged(IFocusChangedListener iFocusChangedListener);
	public void onKeySequence(String sequence, IKeySequenceListener iKeySequenceListener);
	public void setMenu(String contextMenu, ITlkMenu menu);
	public void setDrag(int operation, IDragListener dragListener);
	public void setDrop(int operation, IDropListener dropListener);
	public void setLayoutData(Object data);
	public Object getLayoutData();
	public void perform();

	/**
	 * Mixed into controls that offer a list of choices; setOptions takes either plain strings or
	 * Option entries, plus a replace or append mode.
	 */
	public interface Options {
		
		public static final int OPTIONS_DEFAULT	= 0;
		/**
		 * OPTION_REPLACE and OPTIONS_DEFAULT are both 0, so the default mode is replace;
		 * OPTION_APPEND is 1.
		 */
		public static final int OPTION_REPLACE	= 0;
		public static final int OPTION_APPEND 	= 1;
		
		public boolean setOptions(String[] sequence, int mode);
		public boolean setOptions(Option[] sequence, int mode);

		/**
		 * A choice entry with public mutable fields; toString returns the option id.
		 */
		public static class Option{
			public String option;
			public String label;
			public String iconId;
			public int flags;
			/**
			 * Leaves label and iconId null and flags 0.
			 */
			public Option(String option) {
				this.option = option;
			}
			public Option(String option, String label, String iconId, int flags) {
				this.option = option;
				this.label = label;
				this.iconId = iconId;
				this.flags = flags;
			}
			/**
			 * Copies id, label and icon id from the information object, which must not be null.
			 */
			public Option(IInformation information, int flags) {
				this.option = information.getId();
				this.label = information.getLabel();
				this.iconId = information.getIconId();
				this.flags = flags;
			}
			/**
			 * Wraps each string as an Option with only its id set; null input yields null and an
			 * empty input an empty array.
			 */
			public static Option[] valueOf(String... options) {
				if (options==null) return null;
				Option[] o = new Option[options.length];
				for (int i = 0; i < options.length; i++) 
					o[i] = new Option(options[i]);
				return o;
			}
			@Override
			public String toString() {
				return option;
			}
		}
		
	}

	public interface IAnchorSelectionListener extends ITlkListener {
		public boolean handle(String ref, int type);
	}	
	
	public interface IFocusChangedListener extends ITlkListener {
		public void handle(ITlkControl control, boolean focus);
	}

	public interface IKeySequenceListener extends ITlkListener {
		public void handle(final String seq);
	}	

	public interface IDragListener extends ITlkListener {
		/**
		 * Starts the drag operation
		 * 
		 * @param type The About data type
		 * @param data The data 
		 */
		public void handleStart(String type, final Object... data );
		/**
		 * End of drag operation after drop
		 */
		public void handleEnd();
	}
	
	public interface IDropListener extends ITlkListener {

		/**
		 * Callback for before performing a drop. Hook to be notified of enter.
		 * 
		 * @param type the about data type
		 * @param flags the valid operations 
		 */
		public void handleEnter(String type, int flags);

		/**
		 * Callback for before performing a drop. Hook to be notified of over. The index is only set for 
		 * controls supporting items.
		 * 
		 * @param data the About data
		 * @param index 
		 * @param offset
		 */
		public void handleOver(Object data, int index, int offset, IDropValidationListener iDropValidationListener);

		/**
		 * Callback for drop. Hook to be notified of drop. The index is only set for 
		 * controls supporting items.
		 * 
		 * @param data the About data
		 * @param index 
		 * @param offset
		 * @param supportedDataTypes
		 */
		public void handleDrop(Object data, int index, int offset, Object... supportedDataTypes );
	
		/**
		 * End of drop operation
		 */
		public void handleLeave();
	
	}
	
	/**
	 * Passed to IDropListener.handleOver so the listener can report an int validation for the
	 * current position.
	 */
	static interface IDropValidationListener{
		public void setValidation(int validation);
	}
	
}
