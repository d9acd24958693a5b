/*
 * Contract for a control that holds child controls, with methods to clear them, set and configure
 * a layout, run layout and visit children.
 */
package de.brariro.toolkits.ui.tlk.controls;

import de.brariro.toolkits.ui.tlk.layout.ITlkLayout;

public interface ITlkComposite extends ITlkControl {
	
	public static final String SetLayout = "SetLayout";
	public static final String ConfigureLayout = "ConfigureLayout";
	public static final String Layout = "Layout";

	/**
	 * Property names for the three layout operations.
	 */
	public final static String[] Properties =  {SetLayout, ConfigureLayout, Layout};

	public boolean isEmpty();
	public void clear();
	public void setLayout(Object layout);
	public void configureLayout(String key, Object data);
	
	public void onLayout(ITlkLayout.ILayoutConfigurationListener iLayoutConfigurationListener);
	public void layout();

	/**
	 * Visits the children that the validity test accepts and hands each one to the handler with an
	 * int index.
	 */
	public <T extends ITlkControl>void accessEach(IAccessEachValid<T> iAccessEachValid, IAccessEachWithResultVoid<T> iAccessEachWithResultVoid);
	
	static interface IAccessEachWithResultVoid<T extends ITlkObject>{
		public void handle(int i, T object);
	}
	
	static interface IAccessEachValid<T extends ITlkObject>{
		public boolean isValid(T object);
	}

}
