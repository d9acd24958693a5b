/*
 * Combo text control type; its own Properties array is empty.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkTextCombo extends ITlkText {
	static final String[] Properties = {  };
}
