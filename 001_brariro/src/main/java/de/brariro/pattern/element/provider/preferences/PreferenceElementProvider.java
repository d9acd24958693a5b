/*
 * Registers a preference element provider under the label "Preferences", passing null as its
 * second argument.
 */
package de.brariro.pattern.element.provider.preferences;

public class PreferenceElementProvider extends AbstractPreferenceElementProvider {

  public PreferenceElementProvider() {
    super("Preferences", null); //$NON-NLS-1$
  }

}
