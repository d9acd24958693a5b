package de.brariro.impulse.i18n;

/**
 * Texts of the impulse side. The toolkit texts (General_Yes, General_No, ...) are inherited;
 * subclasses add their own fields.
 */
public class I18n extends de.brariro.toolkits.general.i18n.I18n {

}
