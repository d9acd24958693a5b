/*
 * Declares one static message string for the HTML backend, on top of the shared I18n base.
 */
package de.brariro.impulse.html.backend.i18n;

public class I18n extends de.brariro.impulse.i18n.I18n {
	public static String General_ToDo;
}
