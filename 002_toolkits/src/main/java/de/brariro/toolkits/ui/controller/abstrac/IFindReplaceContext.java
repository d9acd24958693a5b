/*
 * Declares the operations a find/replace context provides: opening it and stepping to previous or
 * next matches.
 */
package de.brariro.toolkits.ui.controller.abstrac;

public interface IFindReplaceContext {
	
	
	void open();
	
	
	void findPrevious();
	
	
	void findNext();
}
