/*
 * Declares a supports check taking a type and a support, plus a nested holder of support flag
 * constants.
 */
package de.brariro.toolkits.pattern.general;

public interface ISupports {

	/**
	 * 
	 * Defines some static functions and constants
	 *
	 */
	public interface Static {
		
		public static final int  SUPPORT_NONE = 0x0;
		/**
		 * Each flag from 0x1000 to 0x10000 is a distinct single bit, so flags combine by bitwise
		 * OR; SUPPORT_NONE is zero.
		 */
		public static final int  SUPPORT_CONFIGURATION = 0x1000;
		public static final int  SUPPORT_PROPERTIES = 0x2000;
		public static final int  SUPPORT_DEFAULT = 0x4000;
		public static final int  SUPPORT_SOURCE = 0x8000;
		public static final int  SUPPORT_NATIVE_BUILD = 0x10000;
		
		
	}
	
	public boolean supports(Object type,Object support);
	
	
}
